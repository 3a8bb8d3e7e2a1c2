/*
 * Duplicate action: for the selected stage it calls insertStageAfter, and it ignores clicks when
 * no stage is selected.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DuplicateStageListener extends SelectionAdapter {

    final AggregationComposite ac;

    DuplicateStageListener(final AggregationComposite ac) {
        this.ac = ac;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        final Stage stage = ac.getSelectedStage();
        if (stage != null) {
            ac.insertStageAfter(stage);
        }
    }

} // DuplicateStageListener
