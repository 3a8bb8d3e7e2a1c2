/*
 * Runs one export of documents chosen in an export wizard. Callers configure it through the
 * constructors and the chained with… methods, which store flags and suppliers and pick the source
 * type. execute() seeds the wizard with these values, takes the single export unit it returns, and
 * copies that unit's scope, format, options and paging into fields the helpers read. BSON goes to
 * a file through the docs-view controller's startBsonExport. Other formats pair a DocumentReader,
 * chosen by scope and source type, with a formatter and writer or with a collection destination in
 * a TransferJob. startTask stores each task in currentTask, which doExport passes to the task
 * manager's finish in a finally block.
 */
package app.utils;

import com.mongodb.Cursor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.options.ToolOptionChecker;
import t3.utils.analytics.UsageStats;
import t3.utils.connman.Connection;
import t3.utils.connman.ServerConfig;
import t3.utils.docsview.DocsView;
import t3.utils.docsview.DocsViewController;
import t3.utils.docsview.ExportProxy;
import t3.utils.docsview.TaskHandle;
import t3.utils.errors.QueryException;
import app.utils.export.ClipboardTarget;
import app.utils.export.ExportFormat;
import app.utils.export.ExportOptions;
import app.utils.export.ExportScope;
import app.utils.export.ExportTarget;
import app.utils.export.ExportUnit;
import app.utils.export.ExportWizard;
import app.utils.export.FileTarget;
import app.utils.export.CollectionTarget;
import t3.utils.export.formatoptions.CollectionOptions;
import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.export.formatoptions.JsonOptions;
import t3.utils.export.formatoptions.SqlOptions;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.query.source.LiveQuerySource;
import t3.utils.query.source.QuerySpec;
import t3.utils.tasks.Task;
import t3.utils.tasks.TaskManager;
import t3.utils.tools.ToolOptionService;
import t3.utils.transfer.pipeline.job.TransferJob;
import t3.utils.transfer.pipeline.output.CollectionDestination;
import t3.utils.transfer.pipeline.output.OutputDestination;
import t3.utils.transfer.pipeline.output.WriterDestination;
import t3.utils.transfer.pipeline.output.format.CsvFormatter;
import t3.utils.transfer.pipeline.output.format.Formatter;
import t3.utils.transfer.pipeline.output.format.JsonFormatter;
import t3.utils.transfer.pipeline.output.format.SqlFormatter;
import t3.utils.transfer.pipeline.output.writer.ClipboardOutputWriter;
import t3.utils.transfer.pipeline.output.writer.FileOutputWriter;
import t3.utils.transfer.pipeline.output.writer.OutputWriter;
import t3.utils.transfer.pipeline.reader.CursorReader;
import t3.utils.transfer.pipeline.reader.DocumentReader;
import t3.utils.transfer.pipeline.reader.ListReader;
import t3.utils.transfer.pipeline.reader.QueryReader;

/**
 * One instance keeps the settings of its latest doExport run in fields and overwrites them on each
 * run. This includes currentTask, which is never reset to null.
 */
public final class ExportController {

    /**
     * Set only by startTask. execute marks it failed on an exception, and doExport completes it
     * for file targets and passes it to finish.
     */
    private Task currentTask = null;

    /**
     * Receives every transfer job and BSON export request. The constructors store it without a
     * null check.
     */
    private final DocsViewController docsView;

    private final TaskManager taskRunner;

    /**
     * Source collection for collection-scope and COLLECTION-type exports. A null connection marks
     * the controller as having no connection.
     */
    private final Connection connection;
    private final String database;
    private final String collectionName;

    /**
     * Returns null by default, so dialogs and the clipboard writer get a null shell unless the
     * DocsView constructor or withShellSupplier replaces it.
     */
    private Supplier shellSupplier = () -> null;

    /**
     * Selects the wizard constructor that takes only the server config and the live source. It is
     * set when the connection is null and can be changed later with withNoConnection.
     */
    private boolean hasNoConnection = false;

    private boolean includeHeaders = false;

    private boolean prettyPrint = true;

    /**
     * Handed only to the wizard. createDestination derives its own flag of the same name for
     * collection targets.
     */
    private boolean includeSubcollections = true;

    private boolean overwriteExisting = false;

    /**
     * UNDEFINED makes doExport throw before the wizard opens. A non-null connection sets
     * COLLECTION, and withCursor, withStaticList and withLive each replace it, so the last of
     * these calls decides the type.
     */
    private ExportSourceType dataSourceType = ExportSourceType.UNDEFINED;


    /**
     * No-op by default. startTask passes it each new task after the task is set up.
     */
    private Consumer taskCreatedListener = t -> {
    };

    /**
     * When null, execute shows an error dialog instead of calling a handler.
     */
    private Consumer errorHandler = null;

    private List fieldFilter = Collections.emptyList();
    /**
     * Start index and max count are read once per doExport and cast to Integer for the wizard, so
     * a supplier returning another type throws ClassCastException there. Both default to 0.
     */
    private Supplier startIndexSupplier = () -> 0;
    private Supplier maxCountSupplier = () -> 0;
    private Supplier fileSupplier = () -> null;
    private Supplier isBusySupplier = () -> false;
    /**
     * The query text is appended to COLLECTION source descriptions and passed, with the unit's
     * query string, to QuerySpec.withQuery. The projection supplier feeds withProjection for the
     * same case.
     */
    private Supplier queryTextSupplier = () -> "";
    private Supplier projectionSupplier = () -> "";
    private Supplier clientSupplier = () -> null;
    private Supplier serverSupplier = () -> null;
    private Supplier columnsSupplier = Collections::emptyList;

    /**
     * Read only for current-query exports from a STATIC_LIST source.
     */
    private Supplier documentListSupplier = Collections::emptyList;

    /**
     * The cursor is read only for CURSOR sources. The live source is passed to the wizard and used
     * for LIVE reads and for the SQL source header.
     */
    private Supplier cursorSupplier = () -> null;
    private Supplier liveCollectionSupplier = () -> null;

    /**
     * Defaults to "Source". With a non-null connection the constructor swaps in a label naming the
     * collection and server, and withSourceLabel can replace either. Every task's first detail
     * text starts with its value.
     */
    private Supplier sourceLabelSupplier = () -> "Source";

    /**
     * Target of every task message and error description coming through startTask's handlers. It
     * is a no-op until doExport replaces it with a consumer that ignores its argument and calls
     * wizard.cleanUp.
     */
    private Consumer logConsumer = s -> {
    };


    /**
     * Per-run state copied from the wizard's export unit in doExport and read by the reader,
     * destination, formatter and task helpers. These fields are unset until a wizard run finishes
     * with OK.
     */
    private ExportUnit exportUnit;
    private ExportScope exportScope;
    private int skipCount, limit;
    private boolean sampleOnly, includeIds;
    private ExportOptions exportOptions;
    private ExportFormat exportFormat;


    /**
     * Takes the connection, database and collection from the view. It sets the shell supplier
     * after the delegated constructor so that the view's shell replaces the null default.
     */
    public ExportController(DocsView docsView,
                            DocsViewController docsViewController,
                            TaskManager taskRunner) {
        this((Connection) docsView.getConnection(), docsView.getDatabase(), docsView.getCollectionName(),
                docsViewController, taskRunner);

        this.shellSupplier = docsView::getShell;
    }

    /**
     * taskRunner must be non-null, or requireNonNull throws NullPointerException. It is checked
     * only after the other fields and the source label are set.
     */
    public ExportController(Connection connection,
                            String database,
                            String collectionName,
                            DocsViewController docsViewController,
                            TaskManager taskRunner) {
        this.connection = connection;
        this.database = database;
        this.collectionName = collectionName;
        this.docsView = docsViewController;

        if (connection != null) {
            this.dataSourceType = ExportSourceType.COLLECTION;
            // For example, database shop and collection orders give "Source: shop.orders @ "
            // followed by the server's short address. The supplier reads the address each time it
            // is called.
            this.sourceLabelSupplier = () -> String
                    .format("Source: %s.%s @ %s", database, collectionName,
                            connection.getServerAddress().toShortString());
        } else {
            hasNoConnection = true;
        }

        this.taskRunner = Objects.requireNonNull(taskRunner);
    }

    /**
     * Casts whatever the supplier returns, so a supplier of a non-Shell value throws
     * ClassCastException here.
     */
    private Shell getShell() {
        return (Shell) this.shellSupplier.get();
    }

    /**
     * Returns doExport's result. Any Exception is logged, fails the current task if one exists,
     * goes to the error handler or the default dialog, and yields false. Throwables that are not
     * Exceptions pass through.
     */
    public boolean execute() {
        try {
            return doExport();
        } catch (Exception e) {
            Logger.warn(e);

            if (currentTask != null) {
                currentTask.fail("Error", e);
            }

            if (this.errorHandler != null) {
                /* custom error handler */
                this.errorHandler.accept(e);
            } else {
                /* default */
                MessageDialogs.showError(getShell(), "Export",
                        "An unexpected error has occurred", e);
            }
            return false;
        }
    }

    /**
     * Validates the source type, runs the wizard, checks the busy flag, takes the single export
     * unit and copies its settings into fields. It then dispatches on BSON versus other formats
     * and on the target type. Returns true only when an export helper does.
     */
    private boolean doExport() throws Exception {

        if (dataSourceType == ExportSourceType.UNDEFINED) {
            throw new IllegalStateException(
                    "missing configuration options (undefined export data format).");
        }

        // launch the wizard
        final ExportWizard wizard;
        // Without a connection, the wizard gets only the server config and the live source. The
        // database, collection name and subcollection flag are not passed.
        if (hasNoConnection) {
            wizard = new ExportWizard((ServerConfig) serverSupplier.get(),
                    (LiveQuerySource) liveCollectionSupplier.get());
        } else {
            wizard = new ExportWizard(connection, () ->
                    (ToolOptionChecker) clientSupplier.get(),
                    (ServerConfig) serverSupplier.get(),
                    database, collectionName,
                    includeSubcollections,
                    (LiveQuerySource) liveCollectionSupplier.get());
        }

        // From here on, every message and error from startTask's handlers calls wizard.cleanUp,
        // because the handlers read this field when they run.
        logConsumer = l -> wizard.cleanUp();
        wizard.setPrettyPrint(prettyPrint);
        wizard.setIncludeHeaders(includeHeaders);
        wizard.setFieldFilter(fieldFilter);
        // Supplier values are read now, once. setFileSupplier receives the supplier itself rather
        // than a value.
        wizard.setStartIndex((Integer) startIndexSupplier.get());
        wizard.setMaxCount((Integer) maxCountSupplier.get());
        wizard.setFileSupplier(fileSupplier);
        wizard.setColumns((Collection) columnsSupplier.get());
        wizard.setOverwriteExisting(overwriteExisting);

        WizardDialog dialog = (WizardDialog) wizard.createDialog(getShell());

        // Any result other than OK cleans up and returns false. This return comes before the try
        // block, so taskRunner.finish is not called.
        if (dialog.open() != Window.OK) {
            wizard.cleanUp();
            return false;
        }

        // wizard succeeded
        boolean isBusy = (boolean) isBusySupplier.get();
        // The busy check runs after the dialog closes, so a busy state only shows up once the user
        // has finished the wizard. Returning here also skips finish.
        if (isBusy) {
            MessageDialogs.openInformation(getShell(), "Busy", "Previous operation still running!");
            return false;
        }


        // Exactly one unit is allowed. Zero or several throw IllegalStateException, which execute
        // turns into a logged error and a false result.
        List<ExportUnit> exportUnits = wizard.getExportUnits();

        if (exportUnits.size() == 0) {
            /* should never happen */
            throw new IllegalStateException("nothing to export");
        } else if (exportUnits.size() > 1) {
            throw new IllegalStateException("Unexpected number of export units: Should be one.");
        }

        exportUnit = exportUnits.get(0);


        // extract properties
        exportScope = exportUnit.getScope();
        // Skip and limit reach the reader only for COLLECTION and LIVE current-query exports.
        skipCount = exportUnit.getSkip();
        limit = exportUnit.getLimit();
        exportOptions = exportUnit.getOptions();
        sampleOnly = exportUnit.isSampleOnly();
        includeIds = exportUnit.isIncludeIds();
        exportFormat = exportUnit.getExportFormat();


        // record the export in the usage statistics
        UsageStats.INSTANCE.logExecutedExport(exportScope.name(),
                exportFormat.name(),
                exportOptions instanceof SqlOptions
                        ? ((SqlOptions) exportOptions).getSqlFormat().name() :
                        "N/A");

        // Stays false when the target is unhandled; that case is logged, not thrown.
        boolean exportSucceeded = false;

        try {
            ExportTarget target = exportUnit.getTarget();

            // BSON is written only to file targets. A clipboard or collection target with a BSON
            // format is logged as unhandled.
            if (exportFormat.isBson) {
                // bson export
                if (target instanceof FileTarget) {
                    exportSucceeded = exportBson((FileTarget) target);
                } else {
                    Logger.warn("Unhandled target: {0}", target);
                }
            } else {
                // non-bson export
                if (target instanceof FileTarget
                        || target instanceof ClipboardTarget
                        || target instanceof CollectionTarget) {
                    exportSucceeded = exportTarget(target);
                } else {
                    Logger.warn("Unhandled target: {0}", target);
                }
            }

            // Only file tasks are completed here, with the target file. Clipboard and collection
            // tasks are not completed by this method.
            if (target instanceof FileTarget && exportSucceeded) {
                currentTask.complete(
                        ((FileTarget) target).getFile());
            }
        } finally {
            // Runs even when a helper throws. In that case finish is called before execute's catch
            // marks the same task failed.
            taskRunner.finish(this.currentTask);
        }

        return exportSucceeded;
    }

    /**
     * Builds the reader, destination and job before starting the task, so a missing reader or
     * destination returns false without creating a task. True means the job reached runTransfer
     * without an exception.
     */
    private boolean exportTarget(ExportTarget target) throws Exception {

        // Null for SINGLE_COLLECTION; single-collection tasks use the source label instead.
        String sourceDesc = getSourceDescription();

        DocumentReader reader = createReader();
        if (reader == null) { return false; }
        // Only query readers take the unit's cursor-timeout setting.
        if (reader instanceof QueryReader) {
            ((QueryReader) reader).setNoCursorTimeout(exportUnit.isDisableCursorTimeout());
        }

        OutputDestination destination = createDestination(target, sourceDesc);
        if (destination == null) { return false; }

        TransferJob job = new TransferJob(sourceDesc, reader, destination);

        TaskHandle taskHandle =
                startTransferTask(target, sourceDesc);
        // Null when the scope matches none of the three handled cases; the job is then never run.
        if (taskHandle == null) { return false; }

        docsView.runTransfer(job, taskHandle);

        return true;
    }

    /**
     * File and clipboard targets get a formatter plus a writer, and collection targets get a
     * CollectionDestination. Any other target gives null, which makes exportTarget return false.
     */
    private OutputDestination createDestination(ExportTarget target, String sourceDesc) {
        OutputDestination destination = null;

        if (target instanceof FileTarget
                || target instanceof ClipboardTarget) {
            destination = new WriterDestination(
                    createFormatter(sourceDesc),
                    createTargetWriter(target));
        } else if (target instanceof CollectionTarget) {
            // A local flag, separate from the field. Whole-collection copies and query results
            // from COLLECTION or LIVE sources keep subcollections, while STATIC_LIST, CURSOR and
            // selected-document exports do not. For example, CURRENT_QUERY_RESULT with CURSOR
            // gives false.
            boolean includeSubcollections = false;

            if (exportScope == ExportScope.SINGLE_COLLECTION) {
                /*
                    export collection to collection
                 */
                includeSubcollections = true;
            } else if (exportScope == ExportScope.CURRENT_QUERY_RESULT) {
                switch (this.dataSourceType) {
                    case COLLECTION:
                    case LIVE:
                        includeSubcollections = true;
                        break;
                    case STATIC_LIST:
                    case CURSOR:
                        includeSubcollections = false;
                        break;
                    default:
                        break;
                }
            } else if (exportScope == ExportScope.SELECTED_DOCUMENTS) {
                includeSubcollections = false;
            }

            // For a collection target, exportOptions must be CollectionOptions, or the cast throws
            // ClassCastException.
            destination = new CollectionDestination(
                    ((CollectionTarget) target).getConnection(),
                    ((CollectionTarget) target).getDatabase(),
                    ((CollectionTarget) target).getCollection(),
                    ((CollectionOptions) this.exportOptions).documentInsertionMode,
                    includeSubcollections
            );
        }

        return destination;
    }

    /**
     * The isJson check comes first, so every JSON-flagged format goes to JsonFormatter together
     * with the format itself. CSV and SQL are matched by identity, and anything else throws
     * UnsupportedOperationException. Only SqlFormatter receives the text from describeSource.
     */
    private Formatter createFormatter(String sourceDesc) {
        Formatter formatter = null;

        String sourceDescription = describeSource(sourceDesc);

        if (exportFormat.isJson) {
            formatter = new JsonFormatter(
                    exportFormat,
                    (JsonOptions) exportOptions);
        } else if (exportFormat == ExportFormat.CSV) {
            formatter = new CsvFormatter(
                    (CsvOptions) exportOptions);
        } else if (exportFormat == ExportFormat.SQL) {
            formatter = new SqlFormatter(sourceDescription, (SqlOptions) exportOptions);
        } else {
            throw new UnsupportedOperationException("export format " + exportFormat);
        }
        return formatter;
    }

    /**
     * Only reached for file and clipboard targets, because createDestination filters the rest.
     */
    private OutputWriter createTargetWriter(ExportTarget target) {
        // Writers are chosen by target class, and FileOutputWriter receives the file's toString
        // form.
        if (target instanceof FileTarget) {
            return new FileOutputWriter(((FileTarget) target)
                    .getFile().toString());
        }

        if (target instanceof ClipboardTarget) {
            // Uses the current shell, which is null unless a shell supplier was set.
            return new ClipboardOutputWriter(getShell());
        }

        /* should not happen */
        throw new IllegalArgumentException();
    }

    /**
     * Picks the task title from target type and scope. Single-collection tasks show the source
     * label and query tasks show sourceDesc. Selection tasks append " -> selected documents only":
     * for file targets to the label, for the others to sourceDesc. getSourceDescription sets
     * sourceDesc to the label for selections, so the texts match. Any other combination returns
     * null.
     */
    private TaskHandle startTransferTask(ExportTarget target, String sourceDesc) {
        if (target instanceof FileTarget) {
            if (exportScope == ExportScope.SINGLE_COLLECTION) {
                return startTask("Export Collection To File",
                        (String) sourceLabelSupplier.get(),
                        String.format("Target: %s",
                                ((FileTarget) target).getFile()));
            } else if (exportScope == ExportScope.CURRENT_QUERY_RESULT) {
                return startTask("Export Query To File",
                        sourceDesc,
                        String.format("Target: %s",
                                ((FileTarget) target).getFile()));
            } else if (exportScope == ExportScope.SELECTED_DOCUMENTS) {
                return startTask("Export Selection To File",
                        (String) sourceLabelSupplier.get()
                                + " -> selected documents only",
                        String.format("Target: %s",
                                ((FileTarget) target).getFile()));
            }
        } else if (target instanceof ClipboardTarget) {
            if (exportScope == ExportScope.SINGLE_COLLECTION) {
                return startTask("Export Collection To Clipboard",
                        (String) sourceLabelSupplier.get(),
                        "Target: clipboard");
            } else if (exportScope == ExportScope.CURRENT_QUERY_RESULT) {
                return startTask("Export Query To Clipboard",
                        sourceDesc,
                        "Target: clipboard");
            } else if (exportScope == ExportScope.SELECTED_DOCUMENTS) {
                return startTask("Export Selection To Clipboard",
                        sourceDesc
                                + " -> selected documents only",
                        "Target: clipboard");
            }
        } else if (target instanceof CollectionTarget) {
            // The target connection must be non-null, because its server address is read for each
            // of the three scopes.
            Connection targetConnection = ((CollectionTarget) target).getConnection();
            if (exportScope == ExportScope.SINGLE_COLLECTION) {
                return startTask("Export Collection To Collection",
                        (String) sourceLabelSupplier.get(),
                        String.format("Target: %s.%s @ %s",
                                ((CollectionTarget) target).getDatabase(),
                                ((CollectionTarget) target).getCollection(),
                                targetConnection.getServerAddress().toShortString()));
            } else if (exportScope == ExportScope.CURRENT_QUERY_RESULT) {
                return startTask("Export Query To Collection",
                        sourceDesc,
                        String.format("Target: %s.%s @ %s",
                                ((CollectionTarget) target).getDatabase(),
                                ((CollectionTarget) target).getCollection(),
                                targetConnection.getServerAddress().toShortString()));
            } else if (exportScope == ExportScope.SELECTED_DOCUMENTS) {
                return startTask("Export Selection To Collection",
                        sourceDesc
                                + " -> selected documents only",
                        String.format("Target: %s.%s @ %s",
                                ((CollectionTarget) target).getDatabase(),
                                ((CollectionTarget) target).getCollection(),
                                targetConnection.getServerAddress().toShortString()));
            }
        }
        return null;
    }

    /**
     * For CURRENT_QUERY_RESULT with a COLLECTION source, label L, query string Q and query text T
     * give "L -> result from: Q, T". Other source types, and selections, get L alone.
     * SINGLE_COLLECTION and any other scope give null.
     */
    private String getSourceDescription() {
        if (exportScope == ExportScope.SINGLE_COLLECTION) {
            return null;
        } else if (exportScope == ExportScope.CURRENT_QUERY_RESULT) {
            String sourceDesc = (String) sourceLabelSupplier.get();
            if (dataSourceType == ExportSourceType.COLLECTION) {
                sourceDesc += String.format(" -> result from: %s, %s",
                        exportUnit.getQueryString(),
                        queryTextSupplier.get());
            }

            return sourceDesc;
        } else if (exportScope == ExportScope.SELECTED_DOCUMENTS) {
            return (String) sourceLabelSupplier.get();
        }
        return null;
    }

    /**
     * Builds the header text for SqlFormatter. Collection-backed cases name the namespace in
     * backquotes, using qualifiedName for the controller's own collection and the live source's
     * namespace for LIVE. List, cursor and selection cases use the passed description, falling
     * back to a placeholder when TextUtils.isBlank reports it blank. Anything else gives an empty
     * string.
     */
    private String describeSource(String sourceDescription) {
        if (exportScope == ExportScope.SINGLE_COLLECTION) {
            return "MongoDB Source Collection: `" + qualifiedName(database,
                    collectionName) +
                    '`';
        } else if (exportScope == ExportScope.CURRENT_QUERY_RESULT) {
            switch (dataSourceType) {
                case COLLECTION:
                    return "MongoDB Source Collection: `" +
                            qualifiedName(
                                    database,
                                    collectionName) +
                            '`';
                case LIVE:
                    return "MongoDB Source Collection: `" +
                            ((LiveQuerySource) liveCollectionSupplier.get()).getNamespace() +
                            '`';
                case STATIC_LIST:
                    return TextUtils.isBlank(sourceDescription)
                            ? "Source: <selected documents>" : sourceDescription;
                case CURSOR:
                    return TextUtils.isBlank(sourceDescription) ? "Source: <cursor>"
                            : sourceDescription;
                default:
                    break;
            }
        } else if (exportScope == ExportScope.SELECTED_DOCUMENTS) {
            return TextUtils.isBlank(sourceDescription)
                    ? "Source: <selected documents>" : sourceDescription;
        }
        return "";
    }

    /**
     * Returns null for a selection that is null or empty, and for a query scope with an UNDEFINED
     * source type. exportTarget then returns false before any task starts.
     */
    private DocumentReader createReader() throws QueryException {
        DocumentReader reader = null;
        if (exportScope == ExportScope.SINGLE_COLLECTION) {
            final QuerySpec query = QuerySpec
                    .forCollection(connection, database,
                            collectionName);
            reader = new QueryReader(connection, query, sampleOnly, includeIds);
        } else if (exportScope == ExportScope.CURRENT_QUERY_RESULT) {
            switch (this.dataSourceType) {
                case COLLECTION:
                    // Skip and limit come from the wizard's unit, not straight from the
                    // start-index and max-count suppliers, which only seeded the wizard.
                    final QuerySpec query = QuerySpec
                            .forCollection(connection, database,
                                    collectionName)
                            .withQuery(
                                    exportUnit.getQueryString(),
                                    (String) queryTextSupplier.get())
                            .withProjection((String) projectionSupplier.get())
                            .withSkip(skipCount)
                            .withLimit(limit);
                    reader = new QueryReader(connection, query, sampleOnly, includeIds);

                    break;
                case LIVE:
                    LiveQuerySource liveCollection = (LiveQuerySource) liveCollectionSupplier.get();
                    // Sets skip and limit on the supplied live source object itself, so they
                    // remain set on it after the export.
                    liveCollection.setSkipAndLimit(skipCount, limit);
                    reader = new QueryReader(connection, liveCollection, sampleOnly, includeIds);
                    break;
                case STATIC_LIST:
                    // The list and the cursor are passed as the suppliers return them;
                    // withStaticList(null) and withCursor(null) make them null.
                    reader = new ListReader((List) documentListSupplier.get());
                    break;
                case CURSOR:
                    reader = new CursorReader((Cursor) cursorSupplier.get());
                    break;
                default:
                    break;
            }
        } else if (exportScope == ExportScope.SELECTED_DOCUMENTS) {
            List selection = exportUnit.getSelectedDocuments();
            if (selection != null && selection.size() >= 1) {
                // The selection is copied into a new ArrayList before reading, so the reader does
                // not share the unit's list.
                reader = new ListReader(new ArrayList(selection));
            }
        }
        return reader;
    }

    /**
     * Unknown scopes return false without starting a task.
     */
    private boolean exportBson(FileTarget target) throws Exception {
        if (exportScope == ExportScope.SINGLE_COLLECTION) {
            return exportCollectionBson(target);
        } else if (exportScope == ExportScope.CURRENT_QUERY_RESULT) {
            return exportQueryBson(target);
        } else if (exportScope == ExportScope.SELECTED_DOCUMENTS) {
            return exportSelectionBson(target);
        }
        return false;
    }

    /**
     * The task starts first because startBsonExport receives it, and the returned proxy is then
     * attached. Returns true whenever startBsonExport returns without throwing. connection must be
     * non-null, since its server address is read to resolve tool options.
     */
    private boolean exportCollectionBson(FileTarget target) throws Exception {
        Task task = startTask("Export Collection To File",
                (String) sourceLabelSupplier.get(),
                String.format("Target: %s",
                        target.getFile()));

        task.attach(docsView.startBsonExport(connection, exportUnit,
                ToolOptionService.getInstance().resolve(getShell(), connection.getServerAddress())
                        .get(),
                task));

        return true;
    }

    private boolean exportQueryBson(FileTarget target) throws Exception {

        // Same text that getSourceDescription gives for query scope.
        String sourceDesc = (String) sourceLabelSupplier.get();
        if (dataSourceType == ExportSourceType.COLLECTION) {
            sourceDesc += String.format(" -> result from: %s, %s",
                    exportUnit.getQueryString(),
                    queryTextSupplier.get());
        }

        // The task is started before the source type is checked, so for STATIC_LIST or CURSOR a
        // task exists when UnsupportedOperationException is thrown. doExport's finally passes it
        // to finish, and execute then marks it failed.
        Task task = startTask("Export Query To File",
                sourceDesc,
                String.format("Target: %s",
                        target.getFile()));

        ExportProxy dataSource = null;

        switch (this.dataSourceType) {
            case COLLECTION:
            case LIVE:
                dataSource = docsView.startBsonExport(connection, exportUnit,
                        ToolOptionService.getInstance().resolve(getShell(), connection.getServerAddress())
                                .get(),
                        task);

                break;
            case STATIC_LIST:
            case CURSOR:
                throw new UnsupportedOperationException(
                        "Exporting a static document or cursor to BSON is not supported");
            default:
                break;
        }

        // A null proxy, including the UNDEFINED source type case, returns false with the task
        // started but nothing attached.
        if (dataSource == null) {
            return false;
        }

        task.attach(dataSource);

        return true;
    }

    private boolean exportSelectionBson(FileTarget target) throws Exception {
        List selection = exportUnit.getSelectedDocuments();
        // A null or empty selection returns false before any task is created.
        if (selection == null || selection.size() < 1) { return false; }

        Task task = startTask("Export Selection To File",
                (String) sourceLabelSupplier.get()
                        + " -> selected documents only",
                String.format("Target: %s",
                        target.getFile())
        );

        // Only the export unit is passed, and it carries the selection read above.
        ExportProxy proxy =
                docsView.startBsonExport(connection, exportUnit,
                        ToolOptionService.getInstance().resolve(getShell(), connection.getServerAddress())
                                .get(),
                        task);

        if (proxy == null) {
            return false;
        }

        task.attach(proxy);

        return true;
    }

    /**
     * Creates a task through the task manager with a buffer size of 131,072 (128 * 1024) and the
     * given title and detail texts. Both handlers read logConsumer when they run, so the
     * replacement set in doExport applies. exportUnit must already be set, because its
     * simplified-progress flag is copied onto the task before the listener is told.
     */
    private Task startTask(String desc, String... args) {
        // Wraps logConsumer as a Function that returns null, the only Void value.
        final Function<String, Void> messageHandler = msg -> {
            this.logConsumer.accept(msg);
            return null;
        };

        final Consumer<Throwable> exceptionHandler = e -> {
            logConsumer.accept(ErrorMessages.describe("", e));
        };

        final int bufferSize = 128 * 1024;

        currentTask = taskRunner
                .createTask(null,
                        messageHandler,
                        exceptionHandler,
                        desc,
                        bufferSize,
                        args);

        currentTask.setSimplifiedProgress(exportUnit.isSimplifiedProgress());
        taskCreatedListener.accept(currentTask);

        return currentTask;
    }

    /**
     * Raw supplier for the wizard's max count; its value must be an Integer when doExport reads
     * it. withStartIndex below works the same way for the start index.
     */
    public ExportController withMaxCount(
            Supplier maxCountSupplier) {

        this.maxCountSupplier = maxCountSupplier;

        return this;
    }

    public ExportController withStartIndex(
            Supplier startIndexSupplier) {

        this.startIndexSupplier = startIndexSupplier;

        return this;
    }

    public ExportController withMaxCountValue(
            Number maxCount) {

        // The Number is captured now, and intValue is called each time the supplier is read. For
        // example, 2.9 gives 2, and null gives 0.
        this.maxCountSupplier = maxCount != null ? maxCount::intValue : () -> 0;

        return this;
    }

    public ExportController withStartIndexValue(
            Number startIndex) {

        this.startIndexSupplier = startIndex != null ? startIndex::intValue : () -> 0;

        return this;
    }

    public ExportController withFileSupplier(Supplier fileSupplier) {

        this.fileSupplier = fileSupplier;

        return this;
    }

    public ExportController withBusySupplier(Supplier isBusySupplier) {

        this.isBusySupplier = isBusySupplier;

        return this;
    }

    /**
     * Sets the live source and query suppliers without changing the source type, unlike withLive.
     */
    public ExportController withLiveSources(
            Supplier liveCollectionSupplier,
            Supplier queryTextSupplier,
            Supplier projectionSupplier
    ) {
        this.liveCollectionSupplier = liveCollectionSupplier;
        this.queryTextSupplier = queryTextSupplier;
        this.projectionSupplier = projectionSupplier;

        return this;
    }

    /**
     * Passing null restores the default error dialog.
     */
    public ExportController withErrorHandler(Consumer errorHandler) {

        this.errorHandler = errorHandler;

        return this;
    }

    /**
     * Passed only to the wizard.
     */
    public ExportController withFieldFilter(List fieldFilter) {

        this.fieldFilter = fieldFilter;

        return this;
    }

    /**
     * Called with every task that startTask creates.
     */
    public ExportController withTaskCreatedListener(Consumer taskCreatedListener) {

        this.taskCreatedListener = taskCreatedListener;

        return this;
    }

    public ExportController withCursor(Supplier cursor) {

        // A null supplier becomes one that returns null, and the source type becomes CURSOR either
        // way.
        this.cursorSupplier = cursor != null ? cursor : () -> null;
        this.dataSourceType = ExportSourceType.CURSOR;

        return this;
    }

    /**
     * Works like withCursor but sets STATIC_LIST; the list is read only for current-query exports.
     */
    public ExportController withStaticList(Supplier staticList) {

        this.documentListSupplier = staticList != null ? staticList : () -> null;
        this.dataSourceType = ExportSourceType.STATIC_LIST;

        return this;
    }

    /**
     * Unlike withCursor, a null supplier is stored as is. Sets LIVE.
     */
    public ExportController withLive(Supplier liveCollection) {

        this.liveCollectionSupplier = liveCollection;
        this.dataSourceType = ExportSourceType.LIVE;

        return this;
    }

    /**
     * Overrides the constructor's label, which is used in task texts and source descriptions.
     */
    public ExportController withSourceLabel(Supplier sourceLabelSupplier) {

        this.sourceLabelSupplier = sourceLabelSupplier;

        return this;
    }


    public ExportController withIncludeHeaders(boolean includeHeaders) {

        this.includeHeaders = includeHeaders;

        return this;
    }

    public ExportController withClientSupplier(Supplier clientSupplier) {

        this.clientSupplier = clientSupplier;

        return this;
    }

    public ExportController withServerSupplier(Supplier serverSupplier) {

        this.serverSupplier = serverSupplier;

        return this;
    }

    public ExportController withPrettyPrint(boolean prettyPrint) {

        this.prettyPrint = prettyPrint;

        return this;
    }

    public ExportController withColumnsSupplier(Supplier columnsSupplier) {

        this.columnsSupplier = columnsSupplier;

        return this;
    }

    /**
     * Overrides the constructor's choice. Passing false with a null connection still selects the
     * connection-based wizard constructor.
     */
    public ExportController withNoConnection(boolean noConnection) {

        this.hasNoConnection = noConnection;

        return this;
    }

    public ExportController withShellSupplier(Supplier shellSupplier) {

        this.shellSupplier = shellSupplier;

        return this;
    }

    /**
     * Reaches only the wizard; collection destinations derive their own flag.
     */
    public ExportController withIncludeSubcollections(boolean includeSubcollections) {

        this.includeSubcollections = includeSubcollections;

        return this;
    }

    public ExportController withOverwriteExisting(boolean overwriteExisting) {

        this.overwriteExisting = overwriteExisting;

        return this;

    }

    /**
     * Joins the TextUtils.escapeName forms of the database and collection with a dot.
     * describeSource uses it for SQL headers.
     */
    public static String qualifiedName(String dbname, String coll) {
        return TextUtils.escapeName(dbname) + "." + TextUtils.escapeName(coll);
    }
}
