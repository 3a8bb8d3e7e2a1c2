/*
 * A tab that exports a collection to a CSV file. It samples documents to learn the field list,
 * shows each field with an Export tick, and takes a target path from a save dialog. Construction
 * starts a sample of 100 documents. The scanner's callback, showSchema, swaps in the new field
 * list on the UI thread. Execute turns the ticked fields into CsvOptions, creates a Task and
 * submits a TransferJob. That job reads the whole collection through a QueryReader and writes CSV
 * to the file. The static openers add this tab, or an SqlExportTab behind a feature check, to a
 * tab folder.
 */
package t3.utils.export.sql;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.Feature;
import app.utils.FeatureAccess;
import t3.dataman.ui.AppWindow;
import t3.utils.connman.ServerConnection;
import t3.utils.document.Schema;
import t3.utils.document.SchemaField;
import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.gui.dialogs.ErrorDialogs;
import t3.utils.identity.TabIdentity;
import t3.utils.jobs.schema.SchemaScanner;
import t3.utils.query.source.QuerySpec;
import t3.utils.tasks.Task;
import t3.utils.transfer.pipeline.job.TransferJob;
import t3.utils.transfer.pipeline.output.WriterDestination;
import t3.utils.transfer.pipeline.output.format.CsvFormatter;
import t3.utils.transfer.pipeline.output.writer.FileOutputWriter;
import t3.utils.transfer.pipeline.reader.QueryReader;
import t3.utils.widgets.tabs.ConnectionTab;
import t3.utils.widgets.tabs.TabContainer;

/**
 * The sampled CSV export tab: the fields of a sample of the collection, ticked to be columns, and
 * a target file; Execute writes the CSV of the whole collection.
 */
public class ExportPanel extends ConnectionTab {

    private final String database;
    private final String collectionName;
    private final TableViewer viewer;
    private final Text targetText;
    /**
     * Holds the unticked fields instead of the ticked ones, so every field starts ticked,
     * including fields first seen in a later sample.
     */
    private final Set<SchemaField> unticked = new HashSet<>();
    /**
     * Replaced as a whole by each successful scan.
     */
    private List<SchemaField> fields = new ArrayList<>();

    public ExportPanel(Composite parent, ServerConnection connection, String database, String collectionName) {
        super(parent, SWT.NONE, connection);
        this.database = database;
        this.collectionName = collectionName;
        // Three columns: label, path field and Browse button; the toolbar and table span all
        // three.
        setLayout(new GridLayout(3, false));
        ToolBar toolBar = new ToolBar(this, SWT.FLAT | SWT.RIGHT);
        toolBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
        ToolItem sampleItem = new ToolItem(toolBar, SWT.PUSH);
        sampleItem.setText("Sample documents...");
        sampleItem.addSelectionListener(new RowLimitMenuListener(this, toolBar));

        viewer = new TableViewer(this, SWT.BORDER | SWT.FULL_SELECTION);
        viewer.getTable().setHeaderVisible(true);
        viewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        viewer.getTable().addSelectionListener(new EmptySelectionListener(this));
        TableViewerColumn exportColumn = new TableViewerColumn(viewer, SWT.NONE);
        exportColumn.getColumn().setText("Export");
        exportColumn.getColumn().setWidth(70);
        exportColumn.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                // A text marker stands in for a checkbox, since this is a plain TableViewer and
                // not a checkbox viewer.
                return isSelected(element) ? "[x]" : "[ ]";
            }
        });
        exportColumn.setEditingSupport(new CheckboxEditingSupport(this, viewer));
        TableViewerColumn nameColumn = new TableViewerColumn(viewer, SWT.NONE);
        nameColumn.getColumn().setText("Field");
        nameColumn.getColumn().setWidth(300);
        nameColumn.setLabelProvider(new FieldNameLabelProvider(this));

        new Label(this, SWT.NONE).setText("Target file:");
        // Read-only, so the path can only come from browseTarget's file dialog.
        targetText = new Text(this, SWT.BORDER | SWT.READ_ONLY);
        targetText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        targetText.addMouseListener(new BrowseMouseListener(this));
        Button browse = new Button(this, SWT.PUSH);
        browse.setText("Browse...");
        browse.addSelectionListener(new BrowseSelectionListener(this));
        Button execute = new Button(this, SWT.PUSH);
        execute.setText("Execute");
        execute.addSelectionListener(new ExecuteSelectionListener(this));
        // The first sample is capped at 100 documents.
        sampleDocuments(100);
    }

    @Override
    public String getDatabase() {
        return database;
    }

    @Override
    public TabIdentity getIdentity() {
        return new CsvExportTabType(this);
    }

    boolean isSelected(Object field) {
        return !unticked.contains(field);
    }

    void setSelected(Object field, boolean selected) {
        if (selected) {
            unticked.remove(field);
        } else {
            // The cast requires a SchemaField; any other element type throws ClassCastException.
            unticked.add((SchemaField) field);
        }
        // Only the changed row is redrawn.
        viewer.update(field, null);
    }

    void sampleDocuments(int count) {
        // Samples at most count documents; the schema arrives through showSchema.
        new SchemaScanner().scan(getConnection(), database, collectionName, count, this::showSchema);
    }

    void sampleAllDocuments() {
        // Uses SchemaScanner.start instead of scan; the result still arrives through showSchema.
        new SchemaScanner().start(getConnection(), database, collectionName, true, this::showSchema, null, 0, null);
    }

    private void showSchema(Schema schema, boolean isError) {
        // The field list is taken on the calling thread, before the UI update is queued.
        List<SchemaField> found = schema.getFields(false);
        // Widgets may only be touched on the UI thread. After an error, or once the tab is
        // disposed, the current fields and table stay unchanged.
        getDisplay().asyncExec(() -> {
            if (isError) {
                ErrorDialogs.showError(getShell(), "Error", "Unable to scan schema");
            } else if (!isDisposed()) {
                fields = found;
                viewer.setInput(fields);
            }
        });
    }

    void browseTarget() {
        FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
        // Makes the save dialog ask for confirmation before an existing file is chosen.
        dialog.setOverwrite(true);
        dialog.setFilterExtensions(new String[] { "*.csv", "*" });
        // Suggests the collection's name, for example "orders.csv".
        dialog.setFileName(collectionName + ".csv");
        String path = dialog.open();
        if (path != null) {
            targetText.setText(path);
        }
    }

    /** Writes the ticked fields of every document of the collection to the target file. */
    void execute() {
        String path = targetText.getText().trim();
        if (path.isEmpty()) {
            ErrorDialogs.openInformation(getShell(), "Export", "Please select a target file first.");
            return;
        }
        // Keeps the sampled order minus the unticked fields: fields a, b, c with b unticked give
        // a, c.
        List<SchemaField> selected = new ArrayList<>(fields);
        selected.removeAll(unticked);
        // A new CsvOptions per run: only the selected fields are set, everything else keeps its
        // defaults.
        CsvOptions options = new CsvOptions();
        options.setSelectedFields(selected);
        // For example, "Source: shop.orders @ " followed by the server's short info; the same text
        // names the job.
        String source = String.format("Source: %s.%s @ %s", database, collectionName, getConnection().getServerInfo().toShortString());
        Task task = AppWindow.getInstance().getTaskManager().createTask(null, null, null, "Export Collection To File",
                131072, source, "Target: " + path);
        // Recorded on the task, so the written file is tied to it.
        task.setTargetFile(new File(path));
        // The reader covers the whole collection, not just the sample; each document goes through
        // CsvFormatter with these options into a FileOutputWriter on the path, and the task passed
        // with the job tracks the run.
        AppWindow.getInstance().getServices().getJobRunner().submit(new TransferJob(source,
                new QueryReader(getConnection(), QuerySpec.forCollection(getConnection(), database, collectionName), false, true),
                new WriterDestination(new CsvFormatter(options), new FileOutputWriter(path))), task);
        // Shows the task at once, so the user sees the export running.
        AppWindow.getInstance().getTaskManager().open(task);
    }

    /** Opens the sampled CSV export of a collection in a new tab. */
    public static void openCsvTab(Shell shell, CTabFolder folder, ServerConnection connection, String database, String collection) {
        // Without a collection there is nothing to sample, so no tab is created.
        if (collection == null) {
            ErrorDialogs.openInformation(shell, "Export", "Select a collection in the connection tree first.");
            return;
        }
        CTabItem item = new CTabItem(folder, SWT.CLOSE);
        item.setText("CSV Export: " + collection);
        // The panel's parent is the folder itself, since a CTabItem's control must be a child of
        // its folder.
        item.setControl(new ExportPanel(folder, connection, database, collection));
        folder.setSelection(item);
    }

    /** Opens the SQL export of a collection in a new tab, behind the licence gate. */
    public static void openSqlTab(Shell shell, CTabFolder folder, ServerConnection connection, String database, String collection) {
        // The feature check comes first; when it refuses, nothing is opened.
        if (!FeatureAccess.isAllowed(shell, Feature.SQL_EXPORT)) {
            return;
        }
        if (collection == null) {
            ErrorDialogs.openInformation(shell, "Export", "Select a collection in the connection tree first.");
            return;
        }
        CTabItem item = new CTabItem(folder, SWT.CLOSE);
        item.setText("SQL Export: " + collection);
        // The SQL tab also gets a TabContainer over the same folder.
        item.setControl(new SqlExportTab(folder, new TabContainer(folder), connection, database, collection));
        folder.setSelection(item);
    }
}
