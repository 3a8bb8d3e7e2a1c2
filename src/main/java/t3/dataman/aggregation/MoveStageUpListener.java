/*
 * Moves the selected stage up one place; when no stage is selected, the click does nothing.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MoveStageUpListener extends SelectionAdapter {

    final AggregationComposite ac;

    MoveStageUpListener(final AggregationComposite ac) {
        this.ac = ac;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        final Stage stage = ac.getSelectedStage();
        if (stage != null) {
            // The stage object, not its number, goes to moveStageUp.
            ac.moveStageUp(stage);
        }
    }

} // MoveStageUpListener
