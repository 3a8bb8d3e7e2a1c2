/*
 * Shows a query result as a read-only tree and exports it. The constructor reads at most one page
 * of documents from the given iterator into the documents list, builds one top-level row per
 * document with its fields nested below, and writes the heading. The setters for title, execution
 * time and cursor state each rebuild the heading at once. Export writes either the selected
 * top-level rows, looked up in the documents list by row index, or everything the query source
 * yields again. The export depends on top-level rows and list entries staying in the same order.
 */
package t3.utils.docsview.results;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

import com.mongodb.DBObject;

import app.utils.export.ExportScope;
import t3.utils.docsview.Exportable;
import t3.utils.docsview.ResultsView;
import t3.utils.gui.dialogs.ErrorDialogs;
import t3.utils.json.shell.writer.ShellJsonWriter;
import t3.utils.settings.AppSettings;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;

/**
 * Read-only result documents: a heading (title, count, time) and a tree with a row per document
 * and its fields as child rows. Shows the first page of the documents read from a query result.
 */
public class DocumentsView extends Composite implements ResultsView, Exportable {

    /**
     * Summary line above the tree, rebuilt by updateHeading from title, document count and
     * execution time.
     */
    private final Label heading;
    protected final Tree tree;
    /**
     * The documents read for the first page, in iterator order; the index of each entry equals the
     * index of its top-level tree row.
     */
    private final List<DBObject> documents = new ArrayList<>();
    /**
     * True when the iterator still had documents after the page was full, shown as a "+" after the
     * count.
     */
    private boolean more;
    private String title = "";
    private Duration executionTime;
    /**
     * Starts true, so the heading shows a count until setCursorAvailable(false) switches it to
     * "(no results)".
     */
    private boolean cursorAvailable = true;
    private Supplier querySupplier;
    private Supplier<? extends Iterator<DBObject>> querySource;

    /**
     * The results iterator is consumed only up to the page size and is not kept; a null iterator
     * gives an empty tree.
     */
    public DocumentsView(final Composite parent, final Iterator<DBObject> results) {
        super(parent, SWT.NONE);
        setLayout(GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 2).create());
        heading = new Label(this, SWT.NONE);
        heading.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).indent(4, 2).create());
        tree = new Tree(this, SWT.FULL_SELECTION | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
        tree.setHeaderVisible(true);
        tree.setLinesVisible(true);
        tree.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
        for (final String name : new String[] { "Key", "Value", "Type" }) {
            final TreeColumn column = new TreeColumn(tree, SWT.NONE);
            column.setText(name);
            column.setWidth(name.equals("Value") ? 500 : 160);
        }
        // For example, a page size of 50 with 120 results reads 50 documents and sets more; with
        // 30 results it reads all 30 and more stays false.
        if (results != null) {
            final int pageSize = AppSettings.getInstance().getResultPageSize();
            while (documents.size() < pageSize && results.hasNext()) {
                documents.add(results.next());
            }
            // Checked after the loop, so a result of exactly one full page leaves more false.
            more = results.hasNext();
        }
        for (int i = 0; i < documents.size(); ++i) {
            final DBObject document = documents.get(i);
            final TreeItem item = new TreeItem(tree, SWT.NONE);
            // The key column numbers the rows from 1 and adds the _id as shell JSON, for example
            // "(3) " plus the written id; a document without _id shows only its number.
            item.setText(new String[] { "(" + (i + 1) + ") " + (document.containsField("_id") ? ShellJsonWriter.getInstance().write(document.get("_id")) : ""),
                    "{ " + document.keySet().size() + " fields }", "Document" });
            addFields(item, document);
        }
        updateHeading();
    }

    /**
     * Adds one child row per key and recurses into sub-documents, so the tree is as deep as the
     * document.
     */
    private static void addFields(final TreeItem parent, final DBObject document) {
        for (final String key : document.keySet()) {
            final Object value = document.get(key);
            final TreeItem item = new TreeItem(parent, SWT.NONE);
            final boolean nested = value instanceof DBObject;
            item.setText(new String[] { key, ShellJsonWriter.getInstance().write(value),
                    value == null ? "Null" : value instanceof List ? "Array" : nested ? "Object" : value.getClass().getSimpleName() });
            if (nested) {
                addFields(item, (DBObject) value);
            }
        }
    }

    /**
     * Example: title "orders", 50 documents, more set and 123 ms gives "orders  50+ documents
     * (first page)  in 0.123 s".
     */
    private void updateHeading() {
        final StringBuilder sb = new StringBuilder(title);
        if (!cursorAvailable) {
            sb.append("  (no results)");
        } else {
            sb.append("  ").append(documents.size()).append(more ? "+ documents (first page)" : " documents");
        }
        if (executionTime != null) {
            // Nanoseconds divided by 1e9 give seconds; 123,000,000 ns becomes 0.123.
            sb.append("  in ").append(String.format("%.3f", executionTime.toNanos() / 1e9)).append(" s");
        }
        heading.setText(sb.toString());
        // Lays out again because the label text width may have changed.
        layout(true);
    }

    public List<DBObject> getDocuments() {
        return documents;
    }

    /**
     * Changes only the heading; canExport also reads this flag.
     */
    public void setCursorAvailable(final boolean available) {
        cursorAvailable = available;
        updateHeading();
    }

    /** The call that ran the query, kept to run it again. */
    public void setQuerySupplier(final Supplier supplier) {
        querySupplier = supplier;
    }

    public void setTitle(final String title) {
        this.title = title == null ? "" : title;
        updateHeading();
    }

    public void setExecutionTime(final Duration executionTime) {
        this.executionTime = executionTime;
        updateHeading();
    }

    /** Where all the result documents can be read again, for export. */
    public void setQuerySource(final Supplier<? extends Iterator<DBObject>> source) {
        querySource = source;
    }

    /**
     * Export needs both a live cursor and a source that can read the documents again.
     */
    @Override
    public boolean canExport() {
        return cursorAvailable && querySource != null;
    }

    /** Writes the documents (all of the query's, or the selected ones) as shell JSON, one per line. */
    @Override
    public void export(final ExportScope scope) {
        // The dialog blocks the UI thread, and the file is then written on that same thread.
        final FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
        dialog.setFilterExtensions(new String[] { "*.json" });
        dialog.setOverwrite(true);
        final String path = dialog.open();
        // A cancelled dialog returns null, and nothing is written.
        if (path == null) {
            return;
        }
        final List<String> lines = new ArrayList<>();
        if (scope == ExportScope.SELECTED_DOCUMENTS) {
            for (final TreeItem item : tree.getSelection()) {
                // Only top-level rows are documents; field rows that are selected are skipped, so
                // selecting a document and its fields exports it once.
                if (item.getParentItem() == null) {
                    lines.add(ShellJsonWriter.getInstance().write(documents.get(tree.indexOf(item))));
                }
            }
        } else {
            // Reads the whole result again from the source rather than the shown page, so the file
            // may hold more documents than the tree.
            querySource.get().forEachRemaining(d -> lines.add(ShellJsonWriter.getInstance().write(d)));
        }
        try {
            // Writes one JSON text per line in UTF-8, replacing an existing file.
            Files.write(Paths.get(path), lines, StandardCharsets.UTF_8);
        } catch (final IOException e) {
            // A write failure is reported in a dialog and is not thrown to the caller.
            ErrorDialogs.openError(getShell(), "Export", "Cannot write " + path, e);
        }
    }

} // DocumentsView
