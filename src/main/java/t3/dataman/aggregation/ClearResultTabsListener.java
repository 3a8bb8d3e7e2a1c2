/*
 * Resets the editor's results tab on each selection; the editor is the only state this listener
 * holds.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClearResultTabsListener extends SelectionAdapter {

    final AggregationComposite ac;

    ClearResultTabsListener(final AggregationComposite ac) {
        this.ac = ac;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        ac.resetResultsTab();
    }

} // ClearResultTabsListener
