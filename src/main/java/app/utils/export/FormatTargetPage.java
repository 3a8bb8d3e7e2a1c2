/*
 * Lets the user pick a CSV or SQL target file or the clipboard, and on Next passes the choice to
 * the wizard before moving to the summary page.
 */
package app.utils.export;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;

import t3.utils.gui.wizard.FileSelectionPage;
import t3.utils.gui.wizard.PathValidator;

/**
 * The target file (or the clipboard) of a CSV or SQL export.
 */
class FormatTargetPage extends FileSelectionPage {

	final ExportWizard wizard;
	final String extension;

	FormatTargetPage(final ExportWizard wizard, final String extension) {
		super("Export Target " + extension.toUpperCase(), wizard.getControlIdentifier());
		this.wizard = wizard;
		this.extension = extension;
	}

	@Override
	protected String browseForTarget() {
		final FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
		dialog.setOverwrite(true);
		dialog.setFilterExtensions(new String[] { "*." + extension, "*" });
		// Proposes the first namespace's collection name with the page's extension, for example
		// orders.csv.
		dialog.setFileName(wizard.selectedNamespaces.get(0).getSecond() + "." + extension);
		return dialog.open();
	}

	@Override
	protected String getClipboardLabel() {
		return "To Clipboard";
	}

	@Override
	protected String getDescriptionText() {
		return "Select the target file of the " + extension.toUpperCase() + " export";
	}

	@Override
	protected String validatePath(final String filePath) {
		return PathValidator.validate(filePath, true, false);
	}

	@Override
	public IWizardPage getNextPage() {
		// Turns on the summary page's timeout and progress options each time this page works out
		// its successor.
		wizard.summaryPage.setTimeoutOptionVisible(true);
		wizard.summaryPage.setProgressOptionVisible(true);
		return wizard.summaryPage;
	}

	@Override
	public IWizardPage getPreviousPage() {
		return wizard.schemaScanPage;
	}

	@Override
	public boolean onNextPressed() {
		final boolean success = super.onNextPressed();
		// A target is stored only after the base page accepts the input: a ClipboardTarget for the
		// clipboard choice, otherwise the page's target options.
		if (success) {
			if (isClipboardTarget()) {
				wizard.exportToClipboard();
			} else {
				wizard.setTargetOptions(getTargetOptions());
			}
		}
		return success;
	}
}
