/*
 * Opens a dialog listing the query history and loads the picked query into the composite.
 * HistoryDialog reads entries from the QueryHistory singleton and lists them newest first. Each
 * change in the search field rebuilds the list. Selecting a row stores its entry in chosen and
 * shows the full script in the preview. On OK, widgetSelected hands that entry's script to
 * loadScript, with no file name.
 */
package t3.dataman.aggregation;

import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

import org.eclipse.jface.layout.GridDataFactory;

class SearchHistoryListener extends SelectionAdapter {

    final AggregationComposite ac;

    SearchHistoryListener(final AggregationComposite ac) {
        this.ac = ac;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        final HistoryDialog dialog = new HistoryDialog(ac.getShell());
        // chosen stays null when OK is pressed before any row was selected, so nothing is loaded
        // in that case.
        if (dialog.open() == Dialog.OK && dialog.chosen != null) {
            try {
                ac.loadScript(null, dialog.chosen.script);
            } catch (final Exception ex) {
                // Load failures are shown through the composite's script error handling instead of
                // escaping the listener.
                ac.handleScriptError("Load aggregate query from history", ex);
            }
        }
    }

    /** Lists the history entries, newest first, filtered by the text typed in the search field. */
    static class HistoryDialog extends Dialog {

        /**
         * Renders entry times in the machine's default time zone, e.g. "2024-01-05 14:03:09"
         * style.
         */
        static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault());

        Text search;
        Table table;
        Text preview;
        /**
         * Set only by row selection; it is the entry the caller loads after OK.
         */
        QueryHistoryEntry chosen;

        HistoryDialog(final Shell shell) {
            super(shell);
            setShellStyle(getShellStyle() | SWT.RESIZE);
        }

        @Override
        protected void configureShell(final Shell shell) {
            super.configureShell(shell);
            shell.setText("Query History");
            // A fixed starting size, since the table and preview both grab space and have no size
            // hints of their own.
            shell.setSize(700, 500);
        }

        @Override
        protected Control createDialogArea(final Composite parent) {
            final Composite area = (Composite) super.createDialogArea(parent);
            search = new Text(area, SWT.BORDER | SWT.SEARCH);
            search.setMessage("Search");
            search.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
            table = new Table(area, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
            table.setHeaderVisible(true);
            table.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
            new TableColumn(table, SWT.NONE).setText("Time");
            new TableColumn(table, SWT.NONE).setText("Query");
            preview = new Text(area, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
            preview.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
            // Each keystroke rebuilds the whole table from the history.
            search.addModifyListener(event -> fill());
            table.addListener(SWT.Selection, event -> {
                // Each row carries its QueryHistoryEntry as data, put there by fill.
                chosen = (QueryHistoryEntry) event.item.getData();
                preview.setText(chosen.script);
            });
            // Double-click or Enter on a row confirms the dialog like OK, using the entry just
            // selected.
            table.addListener(SWT.DefaultSelection, event -> okPressed());
            // The table is filled before the widths are set, and column widths do not depend on
            // its rows.
            fill();
            table.getColumn(0).setWidth(150);
            table.getColumn(1).setWidth(500);
            return area;
        }

        void fill() {
            // Clears the rows first, so rows from the previous filter never stay behind.
            table.removeAll();
            // Matching ignores case by lowering both sides; an empty field matches every entry,
            // since any string contains "".
            final String filter = search.getText().toLowerCase();
            final List<QueryHistoryEntry> entries = QueryHistory.getInstance().getEntries();
            // Walks the list from its end so the last stored entry gets the top row.
            for (int i = entries.size() - 1; i >= 0; --i) {
                final QueryHistoryEntry entry = entries.get(i);
                if (entry.script.toLowerCase().contains(filter)) {
                    final TableItem item = new TableItem(table, SWT.NONE);
                    item.setData(entry);
                    // The query column shows the script on one line, with each run of whitespace
                    // collapsed to one space; the preview keeps the original layout.
                    item.setText(new String[] { TIME.format(entry.time), entry.script.replaceAll("\\s+", " ") });
                }
            }
        }
    }

} // SearchHistoryListener
