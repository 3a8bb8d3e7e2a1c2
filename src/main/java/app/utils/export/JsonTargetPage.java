/*
 * File-selection page for the JSON export target, which may also be the clipboard. When exactly
 * one namespace is selected, its name seeds the save dialog and the page description; otherwise
 * both use generic text. On Next the location is stored in the wizard. Then either
 * wizard.exportToClipboard() is called or the file target options are applied. Forward navigation
 * always goes to the summary page, with its timeout and progress controls shown only for non-BSON
 * formats.
 */
package app.utils.export;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.pmw.tinylog.Logger;

import t3.utils.gui.dialogs.ErrorDialogs;
import t3.utils.gui.wizard.FileSelectionPage;
import t3.utils.gui.wizard.PathValidator;
import t3.utils.ui.LayoutHelper;

public class JsonTargetPage extends FileSelectionPage {

	private final String defaultFileName;
	final ExportWizard wizard;

	protected JsonTargetPage(final ExportWizard wizard) {

		super("Export Target JSON", wizard.getControlIdentifier());
		this.wizard = wizard;

		// E.g. namespace ("shop", "orders") gives "shop.orders" and the dialog suggests
		// "shop.orders.json"; with zero or several namespaces the name is empty and the dialog
		// suggests just ".json".
		if (wizard.selectedNamespaces.size() == 1) {
			defaultFileName = wizard.selectedNamespaces.get(0).getFirst() + "."
					+ wizard.selectedNamespaces.get(0).getSecond();
		} else {
			defaultFileName = "";
		}

	}

	@Override
	protected void createControls(final Composite parent, final LayoutHelper layoutHelper) {
		super.createControls(parent, layoutHelper);
		new ReservedCharactersNotice(parent);
	}

	@Override
	protected String browseForTarget() {

		try {
			final FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
			dialog.setText("Select JSON target file");
			// With overwrite on, the save dialog asks before replacing an existing file.
			dialog.setOverwrite(true);
			dialog.setFilterExtensions(new String[] { "*.json", "*" });
			dialog.setFilterNames(new String[] { "JSON File (*.json)", "All Files (*.*)" });
			dialog.setFileName(defaultFileName + ".json");

			return dialog.open();
		} catch (final Throwable exception) {

			final String errorTitle = "Execution Error";
			final String message = "Could not execute the operation. Please try again.";
			ErrorDialogs.showException(getShell(), errorTitle, message, exception);
			Logger.error(exception, message);
			return null;
		}

	}

	@Override
	protected String getClipboardLabel() {
		return "To Clipboard";
	}

	@Override
	protected String getDescriptionText() {
		if (defaultFileName.isEmpty()) {
			return "Select the export target file";
		}
		return "Select the target file for exporting '" + defaultFileName + "'";
	}

	@Override
	protected String validatePath(final String filePath) {
		return PathValidator.validate(filePath, true, false);
	}

	@Override
	public IWizardPage getNextPage() {

		wizard.summaryPage.setTimeoutOptionVisible(!wizard.getExportFormat().isBson);
		wizard.summaryPage.setProgressOptionVisible(!wizard.getExportFormat().isBson);
		return wizard.summaryPage;
	}

	@Override
	public IWizardPage getPreviousPage() {
		return wizard.jsonOptionsPage;
	}

	@Override
	public boolean onNextPressed() {

		final boolean success = super.onNextPressed();

		if (success) {

			wizard.targetLocation = getTargetLocation();
			// A clipboard target skips setTargetOptions; the target location is still recorded
			// first.
			if (isClipboardTarget()) {
				wizard.exportToClipboard();
			} else {
				wizard.setTargetOptions(getTargetOptions());
			}
		}

		return success;

	}

}
