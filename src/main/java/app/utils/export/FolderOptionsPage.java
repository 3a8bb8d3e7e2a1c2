/*
 * Directory target page that adds a ReservedNamePanel for file-name options below the folder
 * controls. Next first validates that panel and stays on the page with an error unless it is
 * COMPLETE. Then the folder checks run, and on success the panel's settings are stored as the
 * wizard's folderOptions.
 */
package app.utils.export;

import org.eclipse.swt.widgets.Composite;

import t3.utils.gui.dialogs.ErrorDialogs;
import t3.utils.ui.LayoutHelper;

public class FolderOptionsPage extends ExportFolderPage {

	private ReservedNamePanel optionsPanel;
	final ExportWizard wizard;

	protected FolderOptionsPage(final ExportWizard wizard) {

		super(wizard);
		this.wizard = wizard;

	}

	@Override
	protected void createControls(final Composite parent, final LayoutHelper layoutHelper) {

		super.createControls(parent, layoutHelper);
		optionsPanel = new ReservedNamePanel(parent);

	}

	private FileNameOptions getFolderOptions() {
		return optionsPanel.getSettings();
	}

	void setFolderOptions(final FileNameOptions folderOptions) {
		optionsPanel.setSettings(folderOptions);
	}

	@Override
	public boolean onNextPressed() {

		final ValidationStatus status = optionsPanel.validate();
		if (!status.equals(ValidationStatus.COMPLETE)) {
			// asyncExec shows the error after the Next handling has returned.
			getShell().getDisplay()
					.asyncExec(() -> ErrorDialogs.showError(getShell(), "Error", status.getMessage()));
			return false;
		}

		final boolean success = super.onNextPressed();

		if (success) {
			wizard.folderOptions = getFolderOptions();
		}

		return success;

	}

}
