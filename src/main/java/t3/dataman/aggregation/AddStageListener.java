/*
 * Appends a new stage at the end of the pipeline on each selection, whatever stage is currently
 * selected.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddStageListener extends SelectionAdapter {

    final AggregationComposite ac;

    AddStageListener(final AggregationComposite ac) {
        this.ac = ac;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        ac.addStageAtEnd();
    }

} // AddStageListener
