/*
 * Shows the n:m matches between a source and a target connection, with a table of matches above
 * and two document panes below in a vertical sash. setMultipleMatches fills one row per
 * MultipleMatch and stores the match in the row. Selecting a row reads that match back and writes
 * the JSON of its source and target documents into the two panes. The panes' group titles name the
 * source and target connections given to the constructor.
 */
package t3.comparison.ui.views;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

import com.mongodb.DBObject;

import t3.comparison.core.ComparisonResult.MultipleMatch;
import t3.utils.connman.MongoConnection;

/**
 * The n:m matches: one row per match key that several documents of a side share, with all the documents of both
 * sides below.
 */
public class MultipleMatchesView extends Composite {

    protected final Table table;

    private final Text[] documentTexts;


    public MultipleMatchesView(Composite parent, MongoConnection sourceConnection, MongoConnection targetConnection) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        SashForm sash = new SashForm(this, SWT.VERTICAL);
        // The table is created before the document panes, so it takes the upper part of the
        // vertical sash.
        table = new Table(sash, SWT.BORDER | SWT.FULL_SELECTION);
        table.setHeaderVisible(true);
        for (String name : new String[] { "Match key", "# Source documents", "# Target documents" }) {
            TableColumn column = new TableColumn(table, SWT.NONE);
            column.setText(name);
            // Count columns are 140 pixels wide and the key column 300; the "#" prefix is what
            // tells them apart.
            column.setWidth(name.startsWith("#") ? 140 : 300);
        }
        table.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Each row's data is the MultipleMatch stored by setMultipleMatches, so the cast
                // holds for every row that method made.
                MultipleMatch match = (MultipleMatch) e.item.getData();
                documentTexts[0].setText(documents(match.sourceDocuments));
                documentTexts[1].setText(documents(match.targetDocuments));
            }
        });
        // Index 0 is the source group and 1 the target group, the same order the listener uses for
        // documentTexts.
        Group[] groups = new Group[2];
        documentTexts = DifferencesView.createDocumentPanes(sash, groups);
        groups[0].setText("Source: " + sourceConnection.getConnectionInfo().getName());
        groups[1].setText("Target: " + targetConnection.getConnectionInfo().getName());
    }


    /**
     * Joins the JSON of each document, one per line with a trailing newline; an empty list gives
     * an empty string.
     */
    private static String documents(List<DBObject> documents) {
        StringBuilder text = new StringBuilder();
        for (DBObject document : documents) {
            text.append(DifferencesView.toJson(document)).append("\n");
        }
        return text.toString();
    }


    public void setMultipleMatches(List<MultipleMatch> matches) {
        // Old rows are removed first, so each call replaces the list instead of appending to it.
        table.removeAll();
        for (MultipleMatch match : matches) {
            TableItem item = new TableItem(table, SWT.NONE);
            item.setText(new String[] { match.key, "" + match.sourceDocuments.size(), "" + match.targetDocuments.size() });
            item.setData(match);
        }
    }

}
