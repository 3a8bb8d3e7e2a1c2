/*
 * Runs the editor's pipeline when the execute control is selected, handing all the work to
 * executePipeline.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExecutePipelineListener extends SelectionAdapter {

    final AggregationComposite ac;

    ExecutePipelineListener(final AggregationComposite ac) {
        this.ac = ac;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        ac.executePipeline();
    }

} // ExecutePipelineListener
