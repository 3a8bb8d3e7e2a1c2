/*
 * There is one listener per stage check button; it passes the button's current state to
 * setStageEnabled for that stage.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class IncludeStageListener extends SelectionAdapter {

    final AggregationComposite ac;
    final Stage stage;
    final Button button;

    IncludeStageListener(final AggregationComposite ac, final Stage stage, final Button button) {
        this.ac = ac;
        this.stage = stage;
        this.button = button;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        // getSelection is read when the event fires, so a checked button passes true and an
        // unchecked one passes false.
        ac.setStageEnabled(stage, button.getSelection());
    }

} // IncludeStageListener
