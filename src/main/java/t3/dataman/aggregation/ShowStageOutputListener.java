/*
 * Runs the composite's stage-output action for the currently selected pipeline stage; it does
 * nothing when no stage is selected.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowStageOutputListener extends SelectionAdapter {

    final AggregationComposite ac;

    ShowStageOutputListener(final AggregationComposite ac) {
        this.ac = ac;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        final Stage stage = ac.getSelectedStage();
        if (stage != null) {
            ac.runStageOutput(stage);
        }
    }

} // ShowStageOutputListener
