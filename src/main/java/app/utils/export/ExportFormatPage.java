/*
 * Export-format step of the wizard, built as a radio list over the wizard's shared radioOptions.
 * Formats the wizard lists as disabled are greyed out, and the selection is moved to an enabled
 * option when needed. Validation checks the chosen format against feature access, the export scope
 * and, for BSON, a usable mongodump and its options. Next routes to the options page of that
 * format. For CSV and SQL it also starts the schema scan so the fields pages can use the result.
 */
package app.utils.export;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import app.utils.Feature;
import app.utils.FeatureAccess;
import app.utils.gui.RadioOption;
import t3.utils.gui.wizard.RadioSelectionPage;
import t3.utils.gui.wizard.ValidationAbortedException;
import t3.utils.ui.ControlUtils;

public class ExportFormatPage extends RadioSelectionPage {

	final ExportWizard wizard;

	public ExportFormatPage(final ExportWizard wizard) {

		super("Select Export Format", wizard.getControlIdentifier(), wizard.radioOptions, 70, 10);
		this.wizard = wizard;

	}

	@Override
	protected void createContent(final Composite parent) {

		super.createContent(parent);

		// Disable format options not supported in this scenario
		final boolean[] unset = { false };
		// A one-element array is used because the lambda can only capture effectively final
		// locals; it records whether a disabled option had been preselected.
		wizard.radioOptions.stream().filter(option -> wizard.disabledFormats.contains(option.getValue()))
				.map(RadioOption::getButton).forEach(button -> {

					button.setEnabled(false);
					if (button.getSelection()) {
						unset[0] = true;
						button.setSelection(false);
					}
				});

		// If the preselected option was disabled, the first enabled option in list order is
		// selected and marked instead; if none is enabled, nothing stays selected.
		if (unset[0]) {
			for (final RadioOption radioOption : wizard.radioOptions) {

				final Button optionButton = radioOption.getButton();
				if (optionButton.getEnabled()) {

					optionButton.setSelection(true);
					ControlUtils.markControl(optionButton);
					break;
				}
			}
		}

	}

	/**
	 * Supplies the initial radio selection through getDefaultSelection; subclasses may return a
	 * different format.
	 */
	protected ExportFormatOption getDefaultFormat() {
		return ExportFormatOption.JSON;
	}

	@Override
	public String validatePage() {

		// Errors from the base page take priority over every format-specific check.
		final String baseError = super.validatePage();
		if (baseError != null && !baseError.isEmpty()) {
			return baseError;
		}

		final ExportScope exportScope = wizard.getExportScope();
		final ExportFormatOption selectedFormat = (ExportFormatOption) getSelectedValue();

		// A denied SQL export aborts validation by exception instead of returning a message;
		// FeatureAccess.isAllowed receives the shell.
		if (selectedFormat == ExportFormatOption.SQL && !FeatureAccess.isAllowed(getShell(), Feature.SQL_EXPORT)) {
			throw new ValidationAbortedException(this);
		}

		// Rejects a disabled format even if it ended up selected.
		if (wizard.disabledFormats.contains(selectedFormat)) {
			return "The selected export format " + getSelectedValue() + " is not supported in this mode.";
		}

		if (selectedFormat == ExportFormatOption.COLLECTION) {
			if (wizard.collectionPage == null || wizard.connectionManager == null) {
				return "Export to a collection is not supported";
			}
			if (!exportScope.isSingleCollection) {
				return "Export to a collection is supported only when exporting data from a single collection/view";
			}
		}

		if (selectedFormat == ExportFormatOption.CSV && !exportScope.isSingleCollection) {
			return "You can only export a single collection/view to CSV.\n\n"
					+ "Please select a single collection/view in the connections tree and try again.";
		}

		if (selectedFormat == ExportFormatOption.SQL && !exportScope.isSingleCollection) {
			return "You can only export a single collection/view to SQL.\n\n"
					+ "Please select a single collection/view in the connections tree and try again.";
		}

		if (selectedFormat == ExportFormatOption.BSON) {

			// The mongodump checker is created lazily from the supplier and cached on the wizard;
			// when the supplier returns null the field stays null and the supplier is asked again
			// on the next validation.
			if (wizard.toolOptionChecker == null) {
				wizard.toolOptionChecker = wizard.toolOptionSupplier.get();
			}

			if (wizard.toolOptionChecker == null) {
				return "A valid 'mongodump' executable was not found. Please configure the settings in "
						+ "Edit -> Preferences... window.";
			}

			// Any positive skip or limit, e.g. limit 100, rules out the BSON format.
			if (wizard.skip > 0 || wizard.limit > 0) {
				return "mongodump does not support skip and/or limit options.";
			}

			// Both partial scopes need mongodump's --queryFile option and are refused for views.
			if (exportScope == ExportScope.SELECTED_DOCUMENTS) {
				if (!wizard.toolOptionChecker.supportsOption("--queryFile")) {
					return "The current version of 'mongodump' does not support exporting part of a collection.";
				}
				if (wizard.isView) {
					return "'mongodump' does not yet support exporting parts of a View.";
				}
			} else if (exportScope == ExportScope.CURRENT_QUERY_RESULT) {
				if (!wizard.toolOptionChecker.supportsOption("--queryFile")) {
					return "The current version of 'mongodump' does not support the --queryFile option.";
				}
				if (wizard.isView) {
					return "'mongodump' does not yet support exporting query on a View.";
				}
			}

		}

		// An empty string marks the page as valid.
		return "";

	}

	@Override
	public IWizardPage getNextPage() {

		final ExportFormatOption format = (ExportFormatOption) getSelectedValue();

		// Each format has its own options page; an unexpected value is logged and falls back to
		// the JSON options page.
		switch (format) {
		case JSON:
			return wizard.jsonOptionsPage;
		case CSV:
			return wizard.csvFieldsPage;
		case SQL:
			return wizard.sqlFieldsPage;
		case BSON:
			return wizard.bsonTargetPage;
		case COLLECTION:
			return wizard.collectionPage;
		default:
			Logger.error("Unexpected option: {}", format);
			return wizard.jsonOptionsPage;
		}

	}

	@Override
	public IWizardPage getPreviousPage() {
		return wizard.scopePage;
	}

	@Override
	protected Object getDefaultSelection() {
		return getDefaultFormat();
	}

	@Override
	public boolean onNextPressed() {
		final boolean success = super.onNextPressed();

		// The scan starts only after a successful Next for CSV or SQL; startSchemaScan ignores
		// repeat calls, so going back and forward again does not rescan.
		if (success && (getSelectedValue() == ExportFormatOption.CSV || getSelectedValue() == ExportFormatOption.SQL)) {
			wizard.schemaScanPage.startSchemaScan();
		}
		return success;
	}

}
