/*
 * Runs one schema analysis per page instance and feeds the resulting field selection to both the
 * CSV and SQL fields pages. startSchemaScan is triggered from the format page. It prefers the
 * wizard's idle SchemaScanner, passing this page as the callback, and otherwise builds a schema
 * from sample documents. Navigation sits between the fields page and the target page of the chosen
 * format.
 */
package app.utils.export;

import java.util.Collection;

import org.eclipse.jface.wizard.IWizardPage;
import org.pmw.tinylog.Logger;

import t3.utils.document.DocumentSchema;
import t3.utils.schema.SchemaBuilder;
import t3.utils.settings.AppSettings;

/**
 * Runs the schema analysis for the CSV and SQL exports and passes the selected
 * fields to the fields pages on {@link #onNextPressed()}.
 */
class SchemaScanPage extends ScanHandler {

	/**
	 * Guards against repeat scans; reset to false only when no scan could run, so a later call can
	 * retry.
	 */
	private boolean schemaScanStarted;
	private DocumentSchema sampleSchema;
	private String databaseName;
	private String collectionName;
	final ExportWizard wizard;

	public SchemaScanPage(final ExportWizard wizard) {

		super(wizard.getControlIdentifier(), wizard.schemaScanner);
		schemaScanStarted = false;
		sampleSchema = new DocumentSchema();
		this.wizard = wizard;

		// With zero or several namespaces, databaseName and collectionName stay null and are
		// passed to the scanner that way.
		if (wizard.selectedNamespaces.size() == 1) {
			this.databaseName = wizard.selectedNamespaces.get(0).getFirst();
			this.collectionName = wizard.selectedNamespaces.get(0).getSecond();
		}

	}

	@Override
	public IWizardPage getNextPage() {
		if (wizard.getExportFormat() == ExportFormat.CSV) {
			return wizard.csvTargetPage;
		}
		return wizard.sqlTargetPage;
	}

	@Override
	public IWizardPage getPreviousPage() {
		if (wizard.getExportFormat() == ExportFormat.CSV) {
			return wizard.csvFieldsPage;
		}
		return wizard.sqlFieldsPage;
	}

	@Override
	public boolean onNextPressed() {

		// Both fields pages get the same selection, so switching between CSV and SQL keeps the
		// chosen fields.
		wizard.csvFieldsPage.getFieldSelector().setSelectedFields(getSelectedFields());
		wizard.sqlFieldsPage.getFieldSelector().setSelectedFields(getSelectedFields());
		return super.onNextPressed();

	}

	/**
	 * Start schema scan operation. Uses an actual SchemaScanner, or uses sampleDocs
	 * as a fallback.
	 */
	public void startSchemaScan() {

		if (schemaScanStarted) {
			Logger.debug("Schema Scan is either in progress or already finished");
			return;
		}

		this.schemaScanStarted = true;
		Logger.debug("Starting schema scan...");

		final Collection samples;
		// Samples come from wizard.sampleDocuments when non-empty, else from the supplier's
		// current query result; the supplier is called twice in this branch.
		if (wizard.sampleDocuments != null && wizard.sampleDocuments.size() > 0) {
			samples = wizard.sampleDocuments;
		} else if (wizard.sampleDocumentsSupplier != null && wizard.sampleDocumentsSupplier.get() != null) {
			samples = wizard.sampleDocumentsSupplier.get().getQueryResult().getDocuments();
		} else {
			samples = null;
		}

		// The scanner is used only with a connection and only when its previous run is done;
		// samples, sample size and sample mode are passed along.
		if (wizard.connection != null && wizard.schemaScanner != null && wizard.schemaScanner.isDone()) {

			Logger.debug("Using SchemaScanner instance {0}", wizard.schemaScanner);
			wizard.schemaScanner.start(wizard.connection, databaseName, collectionName, false, this, samples,
					AppSettings.getInstance().getSchemaSampleSize(), AppSettings.getInstance().getSchemaSampleMode());

		} else if (samples != null && samples.size() > 0) {

			Logger.debug("No available SchemaScanner found, only sample documents will be used");
			// Fallback builds the schema synchronously from the samples and applies it at once.
			sampleSchema = SchemaBuilder.build(samples, false);
			useSampleSchema(sampleSchema);

		} else {
			Logger.error("No schema analysis could be done: No SchemaScanner found and no sampleDocs set");
			schemaScanStarted = false;
		}

	}

}
