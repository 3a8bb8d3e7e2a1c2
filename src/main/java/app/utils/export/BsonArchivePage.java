/*
 * Wizard page for the archive file of a BSON export. It rejects an empty path, a directory or a
 * path that cannot be written or created, and offers a save dialog to browse. On Next it copies
 * the target and options into the wizard. It always leads on to the summary page and back to the
 * BSON target page.
 */
package app.utils.export;

import java.io.File;

import com.google.common.base.Strings;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;

import app.utils.FilePermissions;
import t3.utils.gui.wizard.DirectorySelectionPage;

/**
 * BSON export: the archive file mongodump writes.
 */
class BsonArchivePage extends DirectorySelectionPage {
	final ExportWizard wizard;

	BsonArchivePage(final ExportWizard wizard) {
		super("Select Archive File", wizard.getControlIdentifier());
		this.wizard = wizard;
	}

	@Override
	protected String getFolderPrompt() {
		return "Select the archive file mongodump writes (--archive)";
	}

	@Override
	protected String validatePath(final String path) {
		// An empty return means the path passes.
		if (Strings.isNullOrEmpty(path)) {
			return "Please select a file";
		}
		final File file = new File(path).getAbsoluteFile();
		if (file.isDirectory()) {
			return "The selected path is a directory.";
		}
		// A missing file passes when a file can be created in its nearest existing folder.
		if (!FilePermissions.canWrite(file)) {
			return "You don't have write/create permission for '" + file + "'.";
		}
		return "";
	}

	@Override
	protected String browseForTarget() {
		final FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
		dialog.setText("Select Archive File");
		dialog.setFilterExtensions(new String[] { "*.archive", "*" });
		// The dialog asks the user to confirm before an existing file is chosen.
		dialog.setOverwrite(true);
		return dialog.open();
	}

	@Override
	public boolean onNextPressed() {
		final boolean success = super.onNextPressed();
		// The wizard is changed only when the base page accepts Next.
		if (success) {
			wizard.targetLocation = getTargetLocation();
			wizard.setTargetOptions(getTargetOptions());
		}
		return success;
	}

	@Override
	public IWizardPage getNextPage() {
		// Timeout and progress options are hidden on the shared summary page before it is shown.
		wizard.summaryPage.setTimeoutOptionVisible(false);
		wizard.summaryPage.setProgressOptionVisible(false);
		return wizard.summaryPage;
	}

	@Override
	public IWizardPage getPreviousPage() {
		return wizard.bsonTargetPage;
	}
}
