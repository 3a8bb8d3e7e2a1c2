/*
 * Runs an explain when the explain tab becomes the selected tab.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExplainTabSelectionListener extends SelectionAdapter {

    final AggregationComposite ac;
    final CTabItem explainTab;

    ExplainTabSelectionListener(final AggregationComposite ac, final CTabItem explainTab) {
        this.ac = ac;
        this.explainTab = explainTab;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        // explainStale is set right after an explain and cleared by edits.
        if (e.item == explainTab && !ac.explainStale) {
            ac.explainPipeline();
        }
    }

} // ExplainTabSelectionListener
