/*
 * Shows difference rows a page at a time in a table whose columns are State, one per match field,
 * and Differing fields, with optional source and target JSON panes below. Callers set the headers
 * and differences, then call loadPage; the pager buttons reload the neighbouring page with the
 * stored size. Selecting a row fills the panes with that row's documents, and loading a page
 * clears them.
 */
package t3.comparison.ui.views;

import java.util.ArrayList;
import java.util.List;

import org.bson.json.JsonWriterSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import t3.comparison.ComparisonRunner;
import t3.comparison.core.CollectionSpec;
import t3.comparison.core.ComparisonConfig;
import t3.comparison.ui.model.DifferenceRow;
import t3.utils.connman.MongoConnection;

/**
 * The paged list of differing and unmatched documents, one column per match field, with the source and target
 * documents of the selected row side by side below.
 */
public class DifferencesView extends Composite {

    /**
     * Protected so subclasses can attach listeners to it, as the results tab pages do.
     */
    protected final Table table;

    private final Label pageLabel;

    private final Button previousButton;

    private final Button nextButton;

    /**
     * Null when the view is built without document panes; setCollections and showRow then leave
     * the panes alone.
     */
    private Group[] documentGroups;

    private Text[] documentTexts;

    private MongoConnection sourceConnection;

    private MongoConnection targetConnection;

    private List<String> headers = new ArrayList<>();

    private List<DifferenceRow> differences = new ArrayList<>();

    /**
     * Zero-based page index; pageSize is the number of rows per page and stays 50 until loadPage
     * sets another.
     */
    private int page;

    private int pageSize = 50;


    public DifferencesView(Composite parent, boolean showDocuments) {
        super(parent, SWT.NONE);
        setLayout(new GridLayout(1, false));
        SashForm sash = new SashForm(this, SWT.VERTICAL);
        sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        table = new Table(sash, SWT.BORDER | SWT.FULL_SELECTION);
        table.setHeaderVisible(true);
        table.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The row object was stored on the item by loadPage.
                showRow((DifferenceRow) e.item.getData());
            }
        });
        if (showDocuments) {
            documentGroups = new Group[2];
            documentTexts = createDocumentPanes(sash, documentGroups);
            // The table and the document panes split the height equally.
            sash.setWeights(1, 1);
        }

        Composite pager = new Composite(this, SWT.NONE);
        pager.setLayout(new GridLayout(3, false));
        previousButton = new Button(pager, SWT.PUSH);
        previousButton.setText("< Previous");
        previousButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Previous and Next reuse the stored page size; their enabled state keeps the
                // index within range.
                loadPage(page - 1, pageSize);
            }
        });
        pageLabel = new Label(pager, SWT.NONE);
        pageLabel.setLayoutData(new GridData(250, SWT.DEFAULT));
        nextButton = new Button(pager, SWT.PUSH);
        nextButton.setText("Next >");
        nextButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                loadPage(page + 1, pageSize);
            }
        });
        // With no headers yet, the table starts with just the State and Differing fields columns.
        setHeaders(headers);
    }


    /** Two read-only document texts side by side, in groups titled by the caller. */
    public static Text[] createDocumentPanes(Composite parent, Group[] groups) {
        // The groups array is filled in place, so it needs room for two entries; index 0 is the
        // source side and 1 the target.
        SashForm sides = new SashForm(parent, SWT.HORIZONTAL);
        Text[] texts = new Text[2];
        for (int i = 0; i < 2; i++) {
            groups[i] = new Group(sides, SWT.NONE);
            groups[i].setText(i == 0 ? "Source" : "Target");
            groups[i].setLayout(new GridLayout(1, false));
            texts[i] = new Text(groups[i], SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
            texts[i].setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        }
        return texts;
    }


    /** A document as indented JSON, or a note that there is none. */
    public static String toJson(DBObject document) {
        // Non-null documents must be BasicDBObject instances or the cast fails; they are written
        // as indented, multi-line JSON.
        return document == null ? "(no matching document)"
            : ((BasicDBObject) document).toJson(JsonWriterSettings.builder().indent(true).build());
    }


    public void setSourceConnection(MongoConnection connection) {
        this.sourceConnection = connection;
    }


    public void setTargetConnection(MongoConnection connection) {
        this.targetConnection = connection;
    }


    public void setCollections(CollectionSpec source, CollectionSpec target) {
        // Both connections must be set first, since their names go into the group titles; without
        // document panes nothing happens.
        if (documentGroups != null) {
            documentGroups[0].setText("Source: " + sourceConnection.getConnectionInfo().getName() + " "
                + source.getDatabaseName() + "." + source.getCollectionName());
            documentGroups[1].setText("Target: " + targetConnection.getConnectionInfo().getName() + " "
                + target.getDatabaseName() + "." + target.getCollectionName());
        }
    }


    /** Shows the compared fields in the tooltip of the list. */
    public void setConfig(ComparisonConfig config) {
        table.setToolTipText("Match fields: " + config.getMatchFields() + "\nCompare fields: "
            + (config.getCompareFields().isEmpty() ? "(all)" : config.getCompareFields()));
    }


    /** Sets the match field columns: State, one column per header, Differing fields. */
    public void setHeaders(List<String> headers) {
        // The stored headers decide which values loadPage reads per row, which keeps cells aligned
        // with the columns.
        this.headers = headers;
        // Old columns are disposed first, so repeated calls do not stack extra columns.
        for (TableColumn column : table.getColumns()) {
            column.dispose();
        }
        List<String> names = new ArrayList<>();
        names.add("State");
        names.addAll(headers);
        names.add("Differing fields");
        for (String name : names) {
            TableColumn column = new TableColumn(table, SWT.NONE);
            column.setText(name);
            column.setWidth(160);
        }
    }


    public void setDifferences(List<DifferenceRow> differences) {
        // Only stored; nothing is shown until loadPage runs.
        this.differences = differences;
    }


    /** Shows one page of the differences. */
    public void loadPage(int page, int pageSize) {
        this.page = page;
        this.pageSize = pageSize;
        // The table is emptied and refilled with rows from page * pageSize up to the end of that
        // page or of the list, whichever comes first.
        table.removeAll();
        int from = page * pageSize;
        for (int i = from; i < Math.min(from + pageSize, differences.size()); i++) {
            DifferenceRow row = differences.get(i);
            List<String> cells = new ArrayList<>();
            cells.add(row.getStateText());
            for (String header : headers) {
                // String.valueOf shows a null field value as the text null.
                cells.add(String.valueOf(ComparisonRunner.value(row.getDocument(), header)));
            }
            cells.add(String.join(", ", row.fields));
            TableItem item = new TableItem(table, SWT.NONE);
            item.setText(cells.toArray(new String[0]));
            // The background colour follows the row's state.
            item.setBackground(row.state.getSyncColour());
            item.setData(row);
        }
        // Ceiling division with at least one page: 120 rows at 50 per page give 3 pages, and page
        // index 2 shows rows 100 to 119; an empty list gives Page 1 of 1 (0 documents).
        int pages = Math.max(1, (differences.size() + pageSize - 1) / pageSize);
        pageLabel.setText("Page " + (page + 1) + " of " + pages + " (" + differences.size() + " documents)");
        previousButton.setEnabled(page > 0);
        // Next stays enabled only while a later page exists.
        nextButton.setEnabled(page + 1 < pages);
        // The selection is gone after removeAll, so the panes are cleared to match.
        showRow(null);
    }


    private void showRow(DifferenceRow row) {
        // Without document panes, selecting a row shows nothing further.
        if (documentTexts != null) {
            documentTexts[0].setText(row == null ? "" : toJson(row.source));
            documentTexts[1].setText(row == null ? "" : toJson(row.target));
        }
    }

}
