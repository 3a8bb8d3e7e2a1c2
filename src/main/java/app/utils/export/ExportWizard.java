/*
 * Collects export choices across wizard pages and turns them into export units. Three constructors
 * set up the context (documents without a connection, one collection, or many namespaces) by
 * filling the offered scopes, disabled formats and selected namespaces; init then picks the
 * default scope and builds the format radio options. Pages read and write the wizard's package
 * fields directly, and the getters derive scope, format and options from the current page
 * selections, with defaults before the pages exist. After the dialog closes with OK,
 * getExportUnits builds the units and exportFolder submits one JSON transfer task per unit.
 */
package app.utils.export;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.function.Supplier;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

import org.pmw.tinylog.Logger;

import app.utils.ExportController;
import app.utils.gui.RadioOption;
import t3.options.ToolOptionChecker;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ServerConfig;
import t3.utils.connman.ServerConnection;
import t3.utils.docsview.DocsViewController;
import t3.utils.gui.dialogs.ErrorDialogs;
import t3.utils.jobs.Services;
import t3.utils.query.source.QuerySpec;
import t3.utils.tasks.Task;
import t3.utils.tasks.TaskManager;
import t3.utils.transfer.pipeline.job.TransferJob;
import t3.utils.transfer.pipeline.output.WriterDestination;
import t3.utils.transfer.pipeline.output.format.JsonFormatter;
import t3.utils.transfer.pipeline.output.writer.FileOutputWriter;
import t3.utils.transfer.pipeline.reader.QueryReader;
import t3.utils.export.formatoptions.BsonExportOptions;
import t3.utils.export.formatoptions.CollectionOptions;
import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.export.formatoptions.JsonOptions;
import t3.utils.export.formatoptions.SqlOptions;
import t3.utils.gui.wizard.BaseWizardPage;
import t3.utils.jobs.schema.SchemaScanner;
import t3.utils.naming.ControlNamer;
import t3.utils.naming.NamerRegistry;
import t3.utils.properties.Resources;
import t3.utils.query.source.LiveQuerySource;
import t3.utils.settings.AppSettings;
import t3.utils.tools.ToolOptionService;

/**
 * The export wizard: scope, format, options and fields, target, summary. Its result is a list of
 * export units: one for a single collection, one per collection for a folder export.
 */
public class ExportWizard extends Wizard {

	/** Gives documents of a query result, a sample for the schema. */
	public interface SampleSource {
		Result getQueryResult();

		interface Result {
			Collection getDocuments();
		}
	}

	/** Writes the target part of the summary. */
	public interface SummaryWriter {
		void writeTo(StringBuilder builder);
	}

	ExportSummaryPage summaryPage;
	ExportFormatPage formatPage;
	ScopePage scopePage;
	JsonOptionsPage jsonOptionsPage;
	/**
	 * Two instances of one page class, told apart by its csv flag.
	 */
	FieldsPage csvFieldsPage, sqlFieldsPage;
	/**
	 * One page class, set up by the file extension it proposes.
	 */
	FormatTargetPage csvTargetPage, sqlTargetPage;
	/** The BSON target pages come with the mongodump export; without them BSON has no next page. */
	IWizardPage bsonTargetPage, bsonArchivePage;
	ExportFolderPage bsonFolderPage;
	JsonTargetPage singleCollectionPage;
	FolderOptionsPage multiCollectionPage;
	TargetCollectionPage collectionPage;
	SchemaScanPage schemaScanPage;

	/**
	 * Built in init with one entry per ExportFormatOption, in the enum's declaration order.
	 */
	final List<RadioOption> radioOptions = new ArrayList<>();
	/**
	 * Formats not offered in this context: BSON and COLLECTION without a connection, and BSON for
	 * the multi-namespace constructor.
	 */
	final Collection<ExportFormatOption> disabledFormats = EnumSet.noneOf(ExportFormatOption.class);
	ConnectionManager connectionManager;
	ToolOptionChecker toolOptionChecker;
	Supplier<ToolOptionChecker> toolOptionSupplier;
	/**
	 * Set through setStartIndex and setMaxCount, then copied into every unit.
	 */
	int skip, limit;
	boolean isView, singleDatabase, usesStaticDocuments, disableCursorTimeout, simplifiedProgress;
	Connection connection;
	/**
	 * Entry 0 is the namespace of a single-collection export; getExportUnits and the CSV/SQL
	 * target page read get(0).
	 */
	final List<Pair<String, String>> selectedNamespaces = new ArrayList<>();
	Iterable<String> databaseNames = Collections.emptyList();
	/**
	 * The folder of a multi-namespace export, turned into a File through String.valueOf, or a
	 * CollectionTarget that applyCollectionTarget casts.
	 */
	Object targetLocation;
	FileNameOptions folderOptions;
	Collection sampleDocuments;
	Supplier<SampleSource> sampleDocumentsSupplier;
	SchemaScanner schemaScanner;

	/**
	 * Scopes offered, in order; init appends SELECTED_DOCUMENTS when the live source has a
	 * selection.
	 */
	final List<ExportScope> scopes = new ArrayList<>();
	ExportScope defaultScope;
	String queryString = "";
	List selectedDocuments = Collections.emptyList();
	List fieldFilter = Collections.emptyList();
	Supplier fileSupplier;
	Collection columns;
	boolean overwriteExisting;
	ExportTarget target;
	/**
	 * The BSON variant the BSON format option resolves to.
	 */
	ExportFormat bsonFormat = ExportFormat.BSON_ARCHIVE;
	final JsonOptions jsonOptions = new JsonOptions();
	final CsvOptions csvOptions = new CsvOptions(Resources.forSettings("export"));
	final SqlOptions sqlOptions = new SqlOptions(new Resources(null, "export.SqlOptions."));
	final CollectionOptions collectionOptions = new CollectionOptions();
	BsonExportOptions bsonOptions = new BsonExportOptions(Collections.emptyList());
	private final ControlNamer controlIdentifier = NamerRegistry.getInstance().getNamer("ExportWizard");

	/** Export of documents without a connection: only file and clipboard targets. */
	public ExportWizard(final ServerConfig serverConfig, final LiveQuerySource liveSource) {
		// No connection manager is set here, so addPages leaves out the collection target page.
		usesStaticDocuments = true;
		disabledFormats.add(ExportFormatOption.BSON);
		disabledFormats.add(ExportFormatOption.COLLECTION);
		scopes.add(ExportScope.CURRENT_QUERY_RESULT);
		// An empty namespace, so that get(0) finds an entry.
		selectedNamespaces.add(new Pair<>("", ""));
		init(liveSource);
	}

	/** Export of one collection, its current query result or its selected documents. */
	public ExportWizard(final Connection connection, final Supplier<ToolOptionChecker> toolOptionSupplier,
			final ServerConfig serverConfig, final String database, final String collection,
			final boolean includeSubcollections, final LiveQuerySource liveSource) {
		this.connection = connection;
		this.toolOptionSupplier = toolOptionSupplier;
		this.connectionManager = ConnectionManager.getInstance();
		this.schemaScanner = new SchemaScanner();
		// A non-null view node marks the collection as a view.
		this.isView = connection.findViewNode(database, collection) != null;
		selectedNamespaces.add(new Pair<>(database, collection));
		databaseNames = Collections.singletonList(database);
		singleDatabase = true;
		scopes.add(ExportScope.SINGLE_COLLECTION);
		scopes.add(ExportScope.CURRENT_QUERY_RESULT);
		init(liveSource);
	}

	/** Export of several collections, databases or the whole server to a folder, as JSON files. */
	public ExportWizard(final Connection connection, final Supplier<ToolOptionChecker> toolOptionSupplier,
			final ExportScope scope, final List<Pair<String, String>> namespaces) {
		this.connection = connection;
		this.toolOptionSupplier = toolOptionSupplier;
		disabledFormats.add(ExportFormatOption.BSON);
		selectedNamespaces.addAll(namespaces);
		// The LinkedHashSet keeps databases in first-seen order without duplicates. For example,
		// namespaces (a,x), (b,y), (a,z) give databases a and b, and singleDatabase is false.
		final LinkedHashSet<String> databases = new LinkedHashSet<>();
		namespaces.forEach(ns -> databases.add(ns.getFirst()));
		databaseNames = databases;
		singleDatabase = databases.size() == 1;
		scopes.add(scope);
		// With no live source, the single scope passed in becomes the default.
		init(null);
	}

	private void init(final LiveQuerySource liveSource) {
		setWindowTitle("Export");
		setNeedsProgressMonitor(false);
		if (liveSource != null) {
			queryString = String.valueOf(liveSource.getQuery().getQuery());
			selectedDocuments = liveSource.getSelection();
			// SELECTED_DOCUMENTS is offered only when the live source has selected documents.
			if (!selectedDocuments.isEmpty()) {
				scopes.add(ExportScope.SELECTED_DOCUMENTS);
			}
		}
		// With a live source the last scope added is the default: SELECTED_DOCUMENTS when
		// something is selected, otherwise CURRENT_QUERY_RESULT. Without a live source the first
		// scope is the default.
		defaultScope = scopes.get(liveSource != null ? scopes.size() - 1 : 0);
		radioOptions.add(new RadioOption(ExportFormatOption.JSON, "JSON", "Mongo shell or Extended JSON, one document after another."));
		radioOptions.add(new RadioOption(ExportFormatOption.CSV, "CSV", "Comma-separated values with the fields you select as columns."));
		radioOptions.add(new RadioOption(ExportFormatOption.SQL, "SQL", "A SQL script creating a table and inserting one row per document."));
		radioOptions.add(new RadioOption(ExportFormatOption.BSON, "BSON (mongodump)", "A mongodump archive or folder."));
		radioOptions.add(new RadioOption(ExportFormatOption.COLLECTION, "Another collection", "Copy the documents into another collection."));
	}

	@Override
	public void addPages() {
		scopePage = new ScopePage(this);
		formatPage = new ExportFormatPage(this);
		jsonOptionsPage = new JsonOptionsPage(this);
		csvFieldsPage = new FieldsPage(this, true);
		sqlFieldsPage = new FieldsPage(this, false);
		schemaScanPage = new SchemaScanPage(this);
		csvTargetPage = new FormatTargetPage(this, "csv");
		sqlTargetPage = new FormatTargetPage(this, "sql");
		singleCollectionPage = new JsonTargetPage(this);
		multiCollectionPage = new FolderOptionsPage(this);
		bsonFolderPage = new ExportFolderPage(this);
		bsonTargetPage = new BsonTargetPage(this);
		bsonArchivePage = new BsonArchivePage(this);
		// Only the single-collection constructor sets connectionManager; in the other contexts
		// this page stays null and the loop below skips it.
		if (connectionManager != null) {
			collectionPage = new TargetCollectionPage(this);
		}
		summaryPage = new ExportSummaryPage(this);
		// This is the order in which the pages are registered. The pages shown here pick their
		// neighbours through their getNextPage and getPreviousPage overrides.
		for (final IWizardPage page : new IWizardPage[] { scopePage, formatPage, jsonOptionsPage, csvFieldsPage,
				sqlFieldsPage, schemaScanPage, csvTargetPage, sqlTargetPage, singleCollectionPage, multiCollectionPage,
				bsonFolderPage, collectionPage, bsonTargetPage, bsonArchivePage, summaryPage }) {
			if (page != null) {
				addPage(page);
			}
		}
	}

	public ControlNamer getControlIdentifier() {
		return controlIdentifier;
	}

	public ExportScope getExportScope() {
		// Falls back to defaultScope before the scope page exists or while it has no selection.
		final Object scope = scopePage == null ? null : scopePage.getSelectedValue();
		return scope != null ? (ExportScope) scope : defaultScope;
	}

	public ExportFormat getExportFormat() {
		final Object option = formatPage == null ? null : formatPage.getSelectedValue();
		// No selection, or JSON, resolves through the JSON options page, and to JSON_SHELL before
		// that page exists. BSON resolves to bsonFormat. Any other option, here only COLLECTION,
		// maps to COLLECTION. For example, choosing CSV gives ExportFormat.CSV whatever the JSON
		// page holds.
		if (option == null || option == ExportFormatOption.JSON) {
			return jsonOptionsPage == null ? ExportFormat.JSON_SHELL : jsonOptionsPage.getFormat();
		}
		switch ((ExportFormatOption) option) {
		case CSV:
			return ExportFormat.CSV;
		case SQL:
			return ExportFormat.SQL;
		case BSON:
			return bsonFormat;
		default:
			return ExportFormat.COLLECTION;
		}
	}

	public ExportOptions getExportOptions() {
		final ExportFormat format = getExportFormat();
		// isJson is tested first, so all three JSON formats share jsonOptions. Of the formats with
		// neither flag, CSV and SQL have their own options and COLLECTION gets collectionOptions.
		if (format.isJson) {
			return jsonOptions;
		} else if (format.isBson) {
			return bsonOptions;
		} else if (format == ExportFormat.CSV) {
			return csvOptions;
		} else if (format == ExportFormat.SQL) {
			return sqlOptions;
		}
		return collectionOptions;
	}

	public SummaryWriter getSummaryWriter() {
		// The lambda reads scope, target and targetLocation when it is invoked, not when it is
		// created, so a summary written later reflects later page changes.
		return builder -> {
			if (getExportScope().isSingleCollection) {
				// The text comes from the target's toString, for example the file path of a
				// FileTarget.
				builder.append("\nExport target:\n\t").append(target);
			} else {
				builder.append("\nExport target folder:\n\t").append(targetLocation);
			}
			builder.append("\n");
		};
	}

	public void setTargetOptions(final ExportTarget target) {
		this.target = target;
	}

	public void exportToClipboard() {
		this.target = new ClipboardTarget();
	}

	public void applyCollectionTarget() {
		// targetLocation must hold a CollectionTarget here; any other value throws
		// ClassCastException.
		this.target = (CollectionTarget) targetLocation;
	}

	public void setPrettyPrint(final boolean prettyPrint) {
		jsonOptions.prettyPrint = prettyPrint;
	}

	/** Asks for CSV column headers; false leaves the remembered choice. */
	public void setIncludeHeaders(final boolean includeHeaders) {
		csvOptions.isAddColHeaders |= includeHeaders;
	}

	public void setFieldFilter(final List fieldFilter) {
		this.fieldFilter = fieldFilter;
	}

	public void setStartIndex(final int startIndex) {
		this.skip = startIndex;
	}

	public void setMaxCount(final int maxCount) {
		this.limit = maxCount;
	}

	public void setFileSupplier(final Supplier fileSupplier) {
		this.fileSupplier = fileSupplier;
	}

	public void setColumns(final Collection columns) {
		this.columns = columns;
	}

	public void setOverwriteExisting(final boolean overwriteExisting) {
		this.overwriteExisting = overwriteExisting;
	}

	/**
	 * A dialog whose Next and Finish first ask the current page's onNextPressed.
	 */
	public Window createDialog(final Shell shell) {
		return new WizardDialog(shell, this) {
			@Override
			protected void nextPressed() {
				// The cast requires each page shown in this dialog to extend BaseWizardPage. A
				// false result keeps the dialog on the current page without advancing.
				if (((BaseWizardPage) getCurrentPage()).onNextPressed()) {
					super.nextPressed();
				}
			}

			@Override
			protected void finishPressed() {
				// Finish runs the same check, so the current page's input is handled before
				// performFinish.
				if (((BaseWizardPage) getCurrentPage()).onNextPressed()) {
					super.finishPressed();
				}
			}
		};
	}

	@Override
	public boolean canFinish() {
		// Finish is enabled only while the summary page is showing.
		return getContainer().getCurrentPage() == summaryPage;
	}

	/** Remembers the CSV and SQL options for the next export. */
	@Override
	public boolean performFinish() {
		// Each option set is saved through the same kind of Resources it was constructed with in
		// the field initialisers.
		csvOptions.save(Resources.forSettings("export"));
		sqlOptions.save(new Resources(null, "export.SqlOptions."));
		AppSettings.getInstance().save();
		return true;
	}

	public void cleanUp() {
		// Only the single-collection constructor creates a scanner; the other constructors leave
		// it null.
		if (schemaScanner != null) {
			schemaScanner.stop();
		}
	}

	/** One unit for a single collection; one JSON file per collection for a folder export. */
	public List<ExportUnit> getExportUnits() {
		final List<ExportUnit> units = new ArrayList<>();
		// Single-collection scopes and any BSON format give exactly one unit, built from the first
		// namespace and the wizard's chosen target.
		if (getExportScope().isSingleCollection || getExportFormat().isBson) {
			final Pair<String, String> ns = selectedNamespaces.get(0);
			units.add(new ExportUnit(this, ns.getFirst(), ns.getSecond(), target));
			return units;
		}
		// When flat, every file goes straight into the target folder; otherwise each database gets
		// a subfolder. For example, with target /out and namespaces (db1,a) and (db2,b), a
		// non-flat export writes /out/db1/a.json and /out/db2/b.json, while a flat one writes
		// /out/a.json and /out/b.json.
		final boolean flat = singleDatabase || getExportScope() == ExportScope.MULTIPLE_COLLECTIONS_FROM_ONE_DATABASE;
		for (final Pair<String, String> ns : selectedNamespaces) {
			// A fresh File per namespace, so one entry's database subfolder does not carry over to
			// the next.
			File file = new File(String.valueOf(targetLocation));
			if (!flat) {
				file = new File(file, fileName(ns.getFirst()));
			}
			units.add(new ExportUnit(this, ns.getFirst(), ns.getSecond(),
					new FileTarget(new File(file, fileName(ns.getSecond()) + ".json").getAbsoluteFile())));
		}
		return units;
	}

	/**
	 * The Export action of the connection tree: the wizard for a selected collection, else a folder
	 * export of the selected database or of the whole server, one JSON file per collection.
	 */
	public static void exportFromTree(final Shell shell, final ServerConnection connection, final String database,
			final String collection, final TaskManager taskManager) {
		// A null connection means nothing usable is selected in the tree.
		if (connection == null) {
			ErrorDialogs.openInformation(shell, "Export", "Select a collection, database or connection in the connection tree first.");
		} else if (collection != null) {
			// A selected collection is handed to ExportController rather than opening this wizard
			// directly. The client supplier resolves tool options for the server address and gives
			// null when none are resolved.
			new ExportController((Connection) connection, database, collection, new DocsViewController(null), taskManager)
					.withShellSupplier(() -> shell)
					.withClientSupplier(() -> ToolOptionService.getInstance()
							.resolve(shell, connection.getServerAddress()).orElse(null))
					.execute();
		} else {
			final List<Pair<String, String>> namespaces = new ArrayList<>();
			// A selected database limits the export to that database; otherwise every database of
			// the connection is used, and each of its collections becomes a namespace.
			for (final String db : database != null ? Collections.singletonList(database) : connection.getDatabaseNames()) {
				connection.getCollectionNames(db).forEach(c -> namespaces.add(new Pair<>(db, c)));
			}
			// The supplier returns null, so this folder export has no tool option checker.
			final ExportWizard wizard = new ExportWizard((Connection) connection, () -> null,
					database != null ? ExportScope.DATABASES : ExportScope.SERVER, namespaces);
			// Units run only when the dialog closes with OK, that is, after performFinish returned
			// true.
			if (wizard.createDialog(shell).open() == Window.OK) {
				exportFolder(wizard, taskManager);
			}
		}
	}

	/** Runs the units of a folder export, each as its own transfer and task. */
	static void exportFolder(final ExportWizard wizard, final TaskManager taskManager) {
		for (final ExportUnit unit : wizard.getExportUnits()) {
			// Only JSON units are run here; units in any other format are logged and skipped.
			if (!unit.format.isJson) {
				Logger.warn("Unhandled folder export format: {}", unit.format);
				continue;
			}
			// For JSON units of a non-single-collection scope, getExportUnits wraps every target
			// in a FileTarget, which makes this cast hold.
			final File file = ((FileTarget) unit.target).getFile();
			final Task task = taskManager.createTask(null, null, null, "Export Collection To File", 128 * 1024,
					String.format("Source: %s.%s @ %s", unit.database, unit.collection, wizard.connection.getServerAddress().toShortString()),
					"Target: " + file);
			task.setTargetFile(file);
			task.setSimplifiedProgress(unit.simplifiedProgress);
			final QueryReader reader = new QueryReader(wizard.connection, QuerySpec.forCollection(wizard.connection, unit.database, unit.collection), false, true);
			reader.setNoCursorTimeout(unit.disableCursorTimeout);
			// Each unit gets its own job and task. The formatter uses the unit's JSON variant
			// together with the wizard's shared jsonOptions, such as pretty printing.
			Services.INSTANCE.getJobRunner().submit(new TransferJob(null, reader,
					new WriterDestination(new JsonFormatter(unit.format, wizard.jsonOptions), new FileOutputWriter(file.toString()))), task);
			taskManager.open(task);
		}
	}

	/**
	 * Without folder options, the database or collection name is used unchanged.
	 */
	private String fileName(final String name) {
		return folderOptions == null ? name : folderOptions.toFileName(name);
	}
}
