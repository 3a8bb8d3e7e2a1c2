/*
 * Wizard page for choosing the directory an export writes into. The typed path is checked for
 * being non-empty, parseable, writable and a directory, and the user is asked to confirm if the
 * directory already holds files. On Next the location and target options are stored in the shared
 * ExportWizard. Back navigation follows the wizard's export format. Forward navigation leads to
 * the summary page after setting which of its options are visible. The prompt text depends on both
 * format and export scope.
 */
package app.utils.export;

import com.google.common.base.Strings;

import java.io.File;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.pmw.tinylog.Logger;

import app.utils.FilePermissions;
import t3.utils.gui.dialogs.ErrorDialogs;
import t3.utils.gui.wizard.DirectorySelectionPage;

public class ExportFolderPage extends DirectorySelectionPage {
	
	final ExportWizard wizard;

	protected ExportFolderPage(final ExportWizard wizard) {

		super("Select Export Target Folder", wizard.getControlIdentifier());
		this.wizard = wizard;

	}

	/**
	 * Returns an error message, or an empty string when the path is acceptable; a non-existent
	 * path that passes the write check is accepted as is.
	 */
	@Override
	protected String validatePath(final String directoryName) {

		if (Strings.isNullOrEmpty(directoryName)) {
			return "Please select a directory";
		}

		final Path path;
		try {
			// Resolving against the working directory and normalizing turns input like
			// "out/../dump" into one absolute path, which is also the form shown in the messages
			// below.
			path = Paths.get(new File(directoryName).getAbsolutePath()).normalize();
		} catch (final InvalidPathException invalidPathException) {
			return "Invalid folder name: " + invalidPathException.getMessage();
		}

		final File fullFile = path.toFile();

		// Checked before existence, so a folder that does not exist yet can still be accepted at
		// the next step.
		if (!FilePermissions.canWrite(fullFile)) {
			return "You don't have write/create permission for '" + path + "'.";
		}

		if (!fullFile.exists()) {
			return "";
		}

		if (!fullFile.isDirectory()) {
			return "The selected path is not a directory.";
		}

		final String[] fileList = fullFile.list();

		// File.list returns null when the directory cannot be listed or an I/O error occurs, even
		// though isDirectory succeeded.
		if (fileList == null) {
			return "The selected path " + path + " is invalid. Please select another one";
		}

		if (fileList.length > 0) {
			final StringBuilder message = new StringBuilder("The selected directory '");
			message.append(path);
			message.append("' is not empty (perhaps from a previous export operation). ");
			message.append("Its contents may be overwritten and future restore operations may fail.");
			message.append("\n\nAre you sure you want to continue?");

			// Button 0, "Yes, Overwrite", is also the default; any other result, including closing
			// the dialog, keeps the page invalid.
			final MessageDialog dialog = new MessageDialog(getShell(), "Select directory", null, message.toString(),
					MessageDialog.QUESTION, new String[] { "Yes, Overwrite", "Cancel" }, 0);

			if (dialog.open() != 0) {
				return "Selected directory is not empty";
			}
		}

		return "";

	}

	@Override
	public IWizardPage getNextPage() {
		
		// Summary timeout and simplified-progress controls are shown only for non-BSON formats,
		// and must be set here because the summary page is entered from this page.
		wizard.summaryPage.setTimeoutOptionVisible(!wizard.getExportFormat().isBson);
		wizard.summaryPage.setProgressOptionVisible(!wizard.getExportFormat().isBson);
		return wizard.summaryPage;

	}

	@Override
	public IWizardPage getPreviousPage() {
		
		// BSON is tested before JSON, so a format flagged as both would return to the BSON target
		// page.
		final ExportFormat format = wizard.getExportFormat();

		if (format.isBson) {
			return wizard.bsonTargetPage;
		} else if (format.isJson) {
			return wizard.jsonOptionsPage;
		} else {
			return wizard.formatPage;
		}

	}

	@Override
	protected String browseForTarget() {

		// Any Throwable from the native dialog is shown and logged, and null is returned as if
		// nothing had been chosen.
		try {
			final DirectoryDialog dialog = new DirectoryDialog(getShell());
			dialog.setText("Select Output Directory");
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
	protected String getFolderPrompt() {

		final ExportFormat format = wizard.getExportFormat();
		final ExportScope scope = wizard.getExportScope();

		// Compared by identity, so other BSON formats skip this prompt and get the generic text
		// unless they are JSON.
		if (format == ExportFormat.BSON_FOLDER) {
			return "Select the mongodump export directory";
		}

		if (format.isJson) {
			// Scopes not listed here, such as a single collection, fall through to the generic
			// prompt at the end.
			switch (scope) {
			case DATABASES:
				if (wizard.singleDatabase) {
					return "Select directory to export the selected database (directory/<collection_name>.json)";
				}
				return "Select the directory to export selected databases (directory/<database_name>/<collection_name>.json)";
			case COLLECTIONS_FROM_DIFFERENT_DATABASES:
				return "Select the directory to export selected collections/views (directory/<database_name>/<collection_name>.json)";
			case MULTIPLE_COLLECTIONS_FROM_ONE_DATABASE:
				return "Select the directory to export selected collections/views (directory/<collection_name>.json)";
			case SERVER:
				return "Select the directory to export the selected server (directory/<database_name>/<collection_name>.json)";
			default:
				break;
			}
		}

		return "Select the export directory";

	}

	@Override
	public boolean onNextPressed() {

		// The wizard is updated only after the base page accepts the input, so a failed check
		// leaves the previous target in place.
		final boolean success = super.onNextPressed();

		if (success) {
			wizard.targetLocation = getTargetLocation();
			wizard.setTargetOptions(getTargetOptions());
		}

		return success;

	}
}
