/*
 * Inserts a new stage before the selected one, or at the front when no stage is selected.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddStageBeforeListener extends SelectionAdapter {

    final AggregationComposite ac;

    AddStageBeforeListener(final AggregationComposite ac) {
        this.ac = ac;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        final Stage stage = ac.getSelectedStage();
        // The new stage takes the selected stage's own number, e.g. 3, so it lands in front of it;
        // with no selection it goes to position 1.
        ac.addStageAt(stage == null ? 1 : stage.getNumber());
    }

} // AddStageBeforeListener
