/*
 * Final export wizard page: shows a text summary of source, scope, format options and target, and
 * holds two checkboxes mirrored into the wizard's disableCursorTimeout and simplifiedProgress
 * fields. Each checkbox writes its initial value into the wizard when created. After that,
 * DisableTimeoutListener and SimplifiedProgressListener keep the wizard in sync. Target pages call
 * setTimeoutOptionVisible and setProgressOptionVisible before navigating here, which requires
 * createContent to have run first. Back navigation is chosen by export format and, for other
 * formats, by scope.
 */
package app.utils.export;

import java.util.function.Consumer;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.utils.connman.AuthenticationType;
import t3.utils.export.formatoptions.BsonExportOptions;
import app.utils.gui.OptionGroup;
import t3.utils.gui.wizard.SummaryWizardPage;

public class ExportSummaryPage extends SummaryWizardPage {

	private OptionGroup timeoutOption;
	/**
	 * Package-visible so the selection listener classes can read the current checkbox state.
	 */
	Button disableTimeoutCheckbox;
	Button simplifiedProgressCheckbox;
	final ExportWizard wizard;

	protected ExportSummaryPage(final ExportWizard wizard) {
		super("Export Summary", wizard.getControlIdentifier());
		this.wizard = wizard;
	}

	/**
	 * timeoutOption exists only after createContent; calling this earlier throws
	 * NullPointerException.
	 */
	public void setTimeoutOptionVisible(final boolean visible) {
		timeoutOption.setVisible(visible);
	}

	public void setProgressOptionVisible(final boolean visible) {
		simplifiedProgressCheckbox.setVisible(visible);
	}

	@Override
	protected void createContent(final Composite parent) {

		super.createContent(parent);

		timeoutOption = new OptionGroup(parent,
				"Disables MongoDB idle cursor timeout. This ensures a cursor never times out in the middle of an export operation.\n"
						+ "(Uncheck this if you encounter issues with zombie cursors after exporting)");

		// The cast fixes the lambda's target type as Consumer<Composite>; the checkbox is created
		// inside the option group's container.
		timeoutOption.addContent((Consumer<Composite>) container -> {
			disableTimeoutCheckbox = new Button(container, SWT.CHECK);
			disableTimeoutCheckbox.setText("Disable cursor timeout");
			disableTimeoutCheckbox.setSelection(true);
			getControlIdentifier().register(disableTimeoutCheckbox, "disableTimeoutCheckbox");
			// The default of true is pushed to the wizard right away, so the flag is set even if
			// the user never touches the box.
			wizard.disableCursorTimeout = disableTimeoutCheckbox.getSelection();
			disableTimeoutCheckbox.addSelectionListener(new DisableTimeoutListener(this));
		});

		simplifiedProgressCheckbox = new Button(parent, SWT.CHECK);
		simplifiedProgressCheckbox
				.setText("Show simplified progress (faster when exporting large numbers of documents)");
		simplifiedProgressCheckbox.setSelection(false);
		getControlIdentifier().register(simplifiedProgressCheckbox, "showSimplifiedProgressCheckbox");
		// Likewise pushes the default of false to the wizard before any user action.
		wizard.simplifiedProgress = simplifiedProgressCheckbox.getSelection();
		simplifiedProgressCheckbox.addSelectionListener(new SimplifiedProgressListener(this));

	}

	/**
	 * Reports the cursor-timeout checkbox, not the simplified-progress one.
	 */
	public boolean getSelection() {
		return disableTimeoutCheckbox.getSelection();
	}

	@Override
	protected String buildSummaryText() {

		final StringBuilder builder = new StringBuilder();

		final ExportOptions options = wizard.getExportOptions();

		// The connection line is left out for static documents or when there is no connection.
		if (!wizard.usesStaticDocuments && wizard.connection != null) {
			builder.append("From connection:\n\t");
			builder.append(wizard.connection.getConnectionSettings().describe(true));
			builder.append("\n\n");
		}

		switch (wizard.getExportScope()) {
		case DATABASES:

			builder.append("Export databases:");
			wizard.databaseNames.forEach(databaseName -> builder.append("\n\t").append(databaseName));
			break;

		case SELECTED_DOCUMENTS:

			if (wizard.usesStaticDocuments) {
				builder.append("Export selection");
			} else {
				builder.append("Export selected documents from collection/view:\n\t");
				// Single-collection scopes read only the first selected namespace, printed as
				// first + "." + second, e.g. "shop.orders"; an empty namespace list would throw
				// here.
				builder.append(wizard.selectedNamespaces.get(0).getFirst()).append(".")
						.append(wizard.selectedNamespaces.get(0).getSecond());
			}
			break;

		case CURRENT_QUERY_RESULT:

			if (wizard.usesStaticDocuments) {
				builder.append("Export static documents");
			} else {
				builder.append("Export documents of current query from collection/view:\n\t");
				builder.append(wizard.selectedNamespaces.get(0).getFirst()).append(".")
						.append(wizard.selectedNamespaces.get(0).getSecond());
			}

			// Only BSON exports of a query result mention the temporary --queryFile.
			if (options instanceof BsonExportOptions) {
				builder.append("\nThe query will be saved in a temporary file for the --queryFile option.");
			}
			break;

		case COLLECTIONS_FROM_DIFFERENT_DATABASES:
		case MULTIPLE_COLLECTIONS_FROM_ONE_DATABASE:

			builder.append("Export collections/views:");

			wizard.selectedNamespaces.forEach(namespace -> {
				builder.append("\n\t");
				builder.append(namespace.getFirst()).append(".").append(namespace.getSecond());
			});
			break;

		case SINGLE_COLLECTION:

			if (wizard.usesStaticDocuments) {
				builder.append("Export static documents");
			} else {
				builder.append("Export collection/views:\n\t");
				builder.append(wizard.selectedNamespaces.get(0).getFirst()).append(".")
						.append(wizard.selectedNamespaces.get(0).getSecond());
			}
			break;

		case SERVER:
			builder.append("Export:\n\teverything");
			break;
		default:
			break;
		}

		builder.append("\n\n");
		// Format-specific details come from the options object, then the target details from the
		// wizard's summary writer, in that order.
		options.generateExportSummary(wizard.getExportFormat(), builder);
		builder.append("\n");

		wizard.getSummaryWriter().writeTo(builder);

		// Add a note for MongoDB password visibility in 'Task Manager':
		if (options instanceof BsonExportOptions && wizard.connection != null
				&& !wizard.connection.getConnectionSettings().getAuthenticationType().equals(AuthenticationType.NONE)
				&& !wizard.connection.getConnectionSettings().getUserName().isEmpty()
				&& wizard.connection.getConnectionSettings().requiresPassword()) {
			// Added only for BSON exports over an authenticated connection with a non-empty user
			// name whose settings require a password.
			builder.append("\nThe --password option is required thus making the password visible in the 'Task Manager'" + "\n");
		}

		return builder.toString();

	}

	@Override
	public boolean isPageComplete() {
		// Complete only while shown, so finishing is possible only once the user has reached this
		// page.
		return super.isPageComplete() && isCurrentPage();
	}

	@Override
	public IWizardPage getNextPage() {
		// No next page makes this the last step of the wizard.
		return null;
	}

	@Override
	public IWizardPage getPreviousPage() {

		switch (wizard.getExportFormat()) {
		case BSON_ARCHIVE:
			return wizard.bsonArchivePage;
		case BSON_FOLDER:
			return wizard.bsonFolderPage;
		case CSV:
			return wizard.csvTargetPage;
		case SQL:
			return wizard.sqlTargetPage;
		case COLLECTION:
			return wizard.collectionPage;
		default:
			// Remaining formats go back to the single- or multi-collection options page depending
			// on the export scope.
			if (wizard.getExportScope().isSingleCollection) {
				return wizard.singleCollectionPage;
			}
			return wizard.multiCollectionPage;
		}

	}

}
