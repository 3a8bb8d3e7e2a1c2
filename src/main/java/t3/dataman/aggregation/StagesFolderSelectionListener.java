/*
 * Passes the newly selected tab of the stages folder to the composite so its toolbar state matches
 * the tab now shown.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class StagesFolderSelectionListener extends SelectionAdapter {

    final AggregationComposite ac;

    StagesFolderSelectionListener(final AggregationComposite ac) {
        this.ac = ac;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        ac.updateToolbarState((CTabItem) e.item);
    }

} // StagesFolderSelectionListener
