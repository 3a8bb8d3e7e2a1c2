/*
 * Clears the query history, but only after the user confirms.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.ErrorDialogs;

class ClearHistoryListener extends SelectionAdapter {

    final AggregationComposite ac;

    ClearHistoryListener(final AggregationComposite ac) {
        this.ac = ac;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        // If the question is declined, nothing is deleted. The history cleared is the shared
        // instance returned by QueryHistory.getInstance().
        if (ErrorDialogs.openQuestion(ac.getShell(), "Clear Query History", "This will delete all entries of the query history.\n\nDo you wish to proceed?")) {
            QueryHistory.getInstance().clear();
        }
    }

} // ClearHistoryListener
