/*
 * Wizard page of a BSON export that chooses between a mongodump archive file and a mongodump
 * folder, and offers two mongodump options. On Next it stores the chosen format and the ticked
 * options in the wizard. The next page follows the radio choice: the folder page or the archive
 * page. Back leads to the format page.
 */
package app.utils.export;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.CommandOption;
import app.utils.gui.OptionButton;
import app.utils.gui.RadioOption;
import app.utils.gui.TextOption;
import t3.utils.export.formatoptions.BsonExportOptions;
import t3.utils.gui.wizard.RadioSelectionPage;

/**
 * BSON export: a mongodump archive or folder, and mongodump's command-line options.
 */
class BsonTargetPage extends RadioSelectionPage {
	final ExportWizard wizard;
	private final OptionButton tableScanOption = new OptionButton("--forceTableScan",
			"Force a table scan instead of traversing the _id index", null, false);
	private final TextOption readPreferenceOption = new TextOption("--readPreference", "Read preference:", null, false);

	BsonTargetPage(final ExportWizard wizard) {
		// The trailing numbers are passed to RadioSelectionPage unchanged.
		super("Select BSON Export Target", wizard.getControlIdentifier(), List.of(
				new RadioOption(ExportFormat.BSON_ARCHIVE, "mongodump archive",
						"One archive file holding the documents (mongodump --archive)."),
				new RadioOption(ExportFormat.BSON_FOLDER, "mongodump folder",
						"A folder with <database>/<collection>.bson and .metadata.json (mongodump --out).")),
				30, 10);
		this.wizard = wizard;
	}

	@Override
	protected void createContent(final Composite parent) {
		super.createContent(parent);
		new Label(parent, SWT.NONE).setText("mongodump options:");
		tableScanOption.createButton(parent);
		readPreferenceOption.createButton(parent);
		// The field is filled only after createButton has made its control, so this call must come
		// after it.
		readPreferenceOption.setText("primary");
	}

	@Override
	protected Object getDefaultSelection() {
		// Preselects the format stored in the wizard, so the choice stays when the user returns to
		// this page.
		return wizard.bsonFormat;
	}

	@Override
	public boolean onNextPressed() {
		if (!super.onNextPressed()) {
			// A refused Next leaves the wizard's format and options unchanged.
			return false;
		}
		wizard.bsonFormat = (ExportFormat) getSelectedValue();
		final List<CommandOption> options = new ArrayList<>();
		// The list is built anew on each Next, in this fixed order, so options unticked since the
		// last press are dropped.
		for (final OptionButton option : List.of(tableScanOption, readPreferenceOption)) {
			if (option.getSelected()) {
				options.add(option.getValue());
			}
		}
		wizard.bsonOptions = new BsonExportOptions(options);
		return true;
	}

	@Override
	public IWizardPage getNextPage() {
		// Any selection other than BSON_FOLDER leads to the archive page.
		return getSelectedValue() == ExportFormat.BSON_FOLDER ? wizard.bsonFolderPage : wizard.bsonArchivePage;
	}

	@Override
	public IWizardPage getPreviousPage() {
		return wizard.formatPage;
	}
}
