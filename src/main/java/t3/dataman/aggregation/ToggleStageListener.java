/*
 * Flips whether a stage is included in the pipeline through the composite; the stage is fixed when
 * the listener is made, per menu or item.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToggleStageListener extends SelectionAdapter {

    final AggregationComposite ac;
    final Stage stage;

    ToggleStageListener(final AggregationComposite ac, final Stage stage) {
        this.ac = ac;
        this.stage = stage;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        // A listener made without a stage does nothing.
        if (stage != null) {
            ac.toggleStageEnabled(stage);
        }
    }

} // ToggleStageListener
