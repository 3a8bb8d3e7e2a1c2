/*
 * Inserts a new stage after the selected one, or at the end when no stage is selected.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddStageAfterListener extends SelectionAdapter {

    final AggregationComposite ac;

    AddStageAfterListener(final AggregationComposite ac) {
        this.ac = ac;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        final Stage stage = ac.getSelectedStage();
        // E.g. a selected stage numbered 2 gives position 3; with no selection and 4 stages,
        // position 5.
        ac.addStageAt(stage == null ? ac.stages.size() + 1 : stage.getNumber() + 1);
    }

} // AddStageAfterListener
