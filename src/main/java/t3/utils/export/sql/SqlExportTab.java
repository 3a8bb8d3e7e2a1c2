/*
 * Builds an SWT tab that exports one collection as SQL: the options panel, a target chooser and a
 * preview all work with one SqlOptions object, which the panel edits in place. On construction a
 * schema scan runs on a sample of documents; when it finishes, its fields are set on the options
 * and the preview is refreshed on the display thread. Pressing Execute with a target chosen builds
 * a collection data source, a SQL-formatted target spec for the file or clipboard and a progress
 * task, then submits the job and opens the task.
 */
package t3.utils.export.sql;

import java.util.List;

import org.apache.commons.lang3.NotImplementedException;
import org.apache.commons.lang3.Validate;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.pmw.tinylog.Logger;

import t3.dataman.ui.AppWindow;
import app.utils.ExportController;
import app.utils.ExportSourceType;
import app.utils.TextUtils;
import t3.utils.connman.ServerConnection;
import t3.utils.document.Schema;
import app.utils.export.ClipboardTarget;
import app.utils.export.ExportPreview;
import app.utils.export.ExportScope;
import app.utils.export.ExportTarget;
import app.utils.export.FileTarget;
import t3.utils.export.formatoptions.SqlOptions;
import t3.utils.gui.dialogs.ErrorDialogs;
import app.utils.StringEscaper;
import t3.utils.identity.AbstractTabIdentity;
import t3.utils.identity.TabIdentity;
import t3.utils.jobs.export.run.ExportJob;
import t3.utils.jobs.export.source.CollectionSource;
import t3.utils.jobs.export.target.FormattedTargetSpec;
import t3.utils.jobs.export.target.TargetSpec;
import t3.utils.jobs.export.target.format.SqlTargetFormat;
import t3.utils.jobs.export.target.writer.ClipboardTargetWriter;
import t3.utils.jobs.export.target.writer.FileTargetWriter;
import t3.utils.jobs.export.target.writer.TargetWriter;
import t3.utils.jobs.schema.SchemaScanner;
import t3.utils.progress.ProgressTask;
import t3.utils.query.source.QuerySources;
import t3.utils.schema.SchemaScanListener;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import t3.utils.widgets.tabs.ConnectionTab;
import t3.utils.widgets.tabs.TabContainer;
import t3.utils.widgets.tabs.TabRegistration;

public final class SqlExportTab extends ConnectionTab {
    /**
     * Sample size handed to SchemaScanner.scan in the constructor; no other method here reads it.
     */
    private final int sampleSize = 100;
    /**
     * One options object for the whole tab: SqlOptionsPanel writes user choices into it,
     * applySchema sets its fields, and the preview and SqlTargetFormat receive the same reference.
     */
    private final SqlOptions sqlOptions = new SqlOptions();
    private final ExportPreview previewPane;
    private final TargetChooser targetPane;
    private final String database;
    private final String collectionName;
    /**
     * Type string returned by the identity that getIdentity builds.
     */
    private static final String TAB_TYPE = "SqlExportTab";

    public SqlExportTab(Composite parent, TabContainer tabFolder, ServerConnection conn, String database, String collectionName) {
        super(parent, SWT.NONE, conn);
        // Validate.notNull throws NullPointerException for a null argument, so the fields below
        // are never set from null.
        Validate.notNull(conn);
        Validate.notNull(database);
        Validate.notNull(collectionName);

        this.database = database;
        this.collectionName = collectionName;
        new TabRegistration(tabFolder);

        this.setLayout(GridLayoutFactory.swtDefaults().create());
        this.setLayoutData(GridDataFactory.fillDefaults().create());

        Composite pane = new Composite(this, SWT.NONE);
        pane.setLayoutData(GridDataFactory.fillDefaults().create());
        // Two columns: the options composite fills the left cell and the target composite the
        // right, by creation order.
        pane.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());

        Composite optionsPanel = new Composite(pane, SWT.NONE);
        optionsPanel.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
        optionsPanel.setLayout(GridLayoutFactory.fillDefaults().create());

        Composite targetPanel = new Composite(pane, SWT.NONE);
        targetPanel.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
        targetPanel.setLayout(GridLayoutFactory.fillDefaults().create());

        // Read-only labels naming server, database and collection at the top of the options
        // column, above the SQL options.
        Label connectionLabel = new Label(optionsPanel, SWT.NONE);
        connectionLabel.setText(conn.getServerInfo().toString());
        connectionLabel.setLayoutData(GridDataFactory.fillDefaults().create());
        Label databaseLabel = new Label(optionsPanel, SWT.NONE);
        databaseLabel.setText(database);
        databaseLabel.setLayoutData(GridDataFactory.fillDefaults().create());
        Label collectionLabel = new Label(optionsPanel, SWT.NONE);
        collectionLabel.setText(collectionName);
        collectionLabel.setLayoutData(GridDataFactory.fillDefaults().create());

        SqlOptionsPanel sqlPanel = new SqlOptionsPanel(optionsPanel, SWT.NONE);
        sqlPanel.setLayoutData(GridDataFactory.fillDefaults().create());
        // After setOptions the panel's listeners write straight into this tab's sqlOptions, so
        // execute sees every edit without any copying.
        sqlPanel.setOptions(sqlOptions);


        // Anonymous TargetChooser that supplies the clipboard label, the file hint, file-name
        // escaping and the SQL save dialog; its getTarget is what the Execute button and execute
        // read.
        this.targetPane = new TargetChooser(targetPanel, SWT.NONE) {

            @Override
            protected String getClipboardLabel() { return "To Clipboard"; }

            @Override
            protected String getFileHint() { return "Select the export target file"; }

            @Override
            protected String formatFileName(String name) { return StringEscaper.escape(name, true, false); }


            @Override
            protected String chooseFile() {

                try {
                    FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
                    dialog.setText("Select SQL target file");
                    // With overwrite set, the save dialog itself asks before an existing file is
                    // replaced.
                    dialog.setOverwrite(true);
                    // Filters and names pair by index: *.sql goes with the SQL entry, * with all
                    // files.
                    dialog.setFilterExtensions(new String[] {"*.sql", "*"});
                    dialog.setFilterNames(new String[] {"SQL File (*.sql)", "All Files (*.*)"});
                    // The default name is the collection name plus .sql, e.g. orders.sql for a
                    // collection named orders.
                    dialog.setFileName(collectionName + ".sql");

                    // open returns the chosen path, or null when the user cancels.
                    return dialog.open();

                } catch (Throwable err) {
                    // Any failure, even an Error, is shown and logged, then null is returned just
                    // as for a cancelled dialog.
                    ErrorDialogs.showException(getShell(), "Execution Error", "Could not execute the operation. Please try again.", err);
                    Logger.error(err, "Could not execute the operation. Please try again.");
                    return null;
                }
            }
        };

        this.targetPane.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

        // The preview is built from the same options object, so a refresh reflects the current
        // panel settings.
        previewPane = new ExportPreview(this, sqlOptions);
        previewPane.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
        // SqlOptionsPanel raises Modify only after its own listener has stored the change, so each
        // refresh here sees the new value.
        sqlPanel.addListener(SWT.Modify, e -> previewPane.refresh());
        Button executeButton = new Button(targetPanel, SWT.PUSH);
        executeButton.setText("Execute");
        // Without a target only an error is shown; a null target would otherwise reach the
        // IllegalArgumentException branches of createTargetInfo and createTask.
        executeButton.addListener(SWT.Selection, e -> { if (targetPane.getTarget() != null) execute(); else ErrorDialogs.showError(getShell(), "Export", "Please choose a target file or the clipboard."); });



        // Starts the schema scan with sampleSize; the callback gets either a Schema or an error
        // flag.
        new SchemaScanner().scan(conn, database, collectionName, sampleSize, new SchemaScanListener() {
            @Override
            public void schemaScanDone(Schema schema, boolean isError) {
                // Both branches touch widgets only through getDisplay().asyncExec, since
                // applySchema queues its work too, so the widget updates run on the display thread
                // whichever thread calls back.
                if (isError)
                    getDisplay().asyncExec(() -> { ErrorDialogs.showError(getShell(), "Error", "Unable to scan schema"); });
                else
                    applySchema(schema);
            }
        });

    }

    @Override
    public String getDatabase() { return this.database; }

    /**
     * Reads the field list on the calling thread, then queues the update; the selected fields must
     * be set before the refresh so the preview shows them.
     */
    final void applySchema(Schema schema) {
        final List fields = schema.getFields(false);
        getDisplay().asyncExec(() -> {
            sqlOptions.setSelectedFields(fields);
            previewPane.refresh();
        });
    }


    /**
     * Reached only from the Execute button after the non-null target check. The scope is always
     * SINGLE_COLLECTION here, so the data source covers the whole collection query and the other
     * scope branches in describeSource and createTask are not taken from this method.
     */
    private void execute() {
        final ExportTarget target = targetPane.getTarget();
        ExportScope exportScope = ExportScope.SINGLE_COLLECTION;
        final CollectionSource dataSource = new CollectionSource(
                getConnection(),
                QuerySources.forCollection(getConnection(), database, collectionName),
                true, false);

        // Example: database shop and collection orders give "Source: shop.orders @ " followed by
        // the server's short string.
        String source = String.format("Source: %s.%s @ %s", database, collectionName, getConnection().getServerInfo().toShortString());

        TargetSpec targetInfo = createTargetInfo(target, source, exportScope);
        ExportJob job = new ExportJob(dataSource, targetInfo);

        // The task uses the same scope and source text as the target spec, so the title and header
        // agree.
        ProgressTask task = createTask(target, exportScope, source);

        AppWindow.getInstance().getServices().getJobRunner().submit(job, task);

        // Pass the target export file to the task
        if(target instanceof FileTarget) {
            task.setTargetFile(((FileTarget) target).getFile());

        }

        // The task is opened last, after it has been submitted and, for a file, given its target
        // file.
        AppWindow.getInstance().getTaskManager().open(task);

    }

    /**
     * Chooses the writer by target class: a FileTarget writes to its file's path string and a
     * ClipboardTarget writes through this tab's shell; any other target, null included, throws
     * IllegalArgumentException.
     */
    private TargetSpec createTargetInfo(ExportTarget target, String source, ExportScope exportScope) {
        TargetWriter targetWriter;
        if(target instanceof FileTarget) {
            targetWriter = new FileTargetWriter(((FileTarget)target).getFile().toString());
        }
        else if(target instanceof ClipboardTarget) {
            targetWriter = new ClipboardTargetWriter(this.getShell());
        }
        else { throw new IllegalArgumentException();  }
        // The SQL format gets the source description and the tab's shared sqlOptions reference,
        // paired with the chosen writer.
        return new FormattedTargetSpec(new SqlTargetFormat(describeSource(source, exportScope), sqlOptions), targetWriter);
    }

    /**
     * Builds the header text for the SQL format. For SINGLE_COLLECTION it is "MongoDB Source
     * Collection: `" plus the qualified name plus "`"; the given source string is used only for
     * selected documents.
     */
    private String describeSource(String source, ExportScope exportScope) {
        // Fixed to COLLECTION, so the CURRENT_QUERY_RESULT switch always takes its COLLECTION
        // case.
        ExportSourceType scopeType = ExportSourceType.COLLECTION;
        if(exportScope == ExportScope.SINGLE_COLLECTION) {
            return "MongoDB Source Collection: `" + ExportController.qualifiedName(database, collectionName) + "`";
        }
        else if(exportScope == ExportScope.CURRENT_QUERY_RESULT) {
            switch (scopeType) {
                case COLLECTION: return "MongoDB Source Collection: `" + ExportController.qualifiedName(database, collectionName) + "`";
                case LIVE: throw new NotImplementedException("Not implemented yet");
                case STATIC_LIST: return TextUtils.isNullOrEmpty(source) ? "Source: <selected documents>" : source;
                case CURSOR: return TextUtils.isNullOrEmpty(source) ? "Source: <cursor>" : source;
            }
        }
        else if(exportScope == ExportScope.SELECTED_DOCUMENTS){
            // A null or empty source falls back to the placeholder text.
            return TextUtils.isNullOrEmpty(source) ? "Source: <selected documents>" : source;
        }
        // Any other scope, null included, yields an empty description.
        return "";
    }

    /**
     * Picks a task title from the target kind and the scope; file targets put their file in the
     * info line and clipboard targets a fixed text. Selected-document tasks add " -> selected
     * documents only" to the source line, and a target or scope that matches no branch, null
     * included, ends in IllegalArgumentException.
     */
    private ProgressTask createTask(ExportTarget target, ExportScope exportScope, String source) {
        if(target instanceof FileTarget) {
            // E.g. a file orders.sql with SINGLE_COLLECTION gives the title "Export Collection To
            // File" and the info lines source and "Target: orders.sql".
            if(exportScope == ExportScope.SINGLE_COLLECTION ) return startTask("Export Collection To File", source, String.format("Target: %s", ((FileTarget)target).getFile()) );
            else if(exportScope == ExportScope.CURRENT_QUERY_RESULT) return startTask("Export Query To File", source, String.format("Target: %s", ((FileTarget)target).getFile()));
            else if(exportScope == ExportScope.SELECTED_DOCUMENTS) return startTask("Export Selection To File", source + " -> selected documents only", String.format("Target: %s", ((FileTarget)target).getFile()));
        }
        else if((target instanceof ClipboardTarget)) {
            if(exportScope == ExportScope.SINGLE_COLLECTION ) return startTask("Export Collection To Clipboard", source, "Target: clipboard");
            else if(exportScope == ExportScope.CURRENT_QUERY_RESULT) return startTask("Export Query To Clipboard", source, "Target: clipboard");
            else if(exportScope == ExportScope.SELECTED_DOCUMENTS) return startTask("Export Selection To Clipboard", source + " -> selected documents only", "Target: clipboard");
        }

        throw new IllegalArgumentException();
    }

    private ProgressTask startTask(String title, String... info) {
        // The title and the info strings go to the task manager's createTask, with the three
        // leading arguments passed as null.
        return AppWindow.getInstance().getTaskManager().createTask(null, null, null, title, 131072, info);
    }

    /**
     * Each call builds a new anonymous identity whose only override, getType, returns TAB_TYPE.
     */
    @Override
    public final TabIdentity getIdentity() {
        return new AbstractTabIdentity() {
            @Override
            public String getType() { return TAB_TYPE; }
        };
    }




}
