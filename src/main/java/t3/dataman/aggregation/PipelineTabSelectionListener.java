/*
 * When the pipeline tab is chosen, gives keyboard focus to the stage tree. If no row is selected,
 * it first selects the last stage, so the tree opens with a selection.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PipelineTabSelectionListener extends SelectionAdapter {

    final AggregationComposite ac;
    final CTabItem pipelineTab;

    PipelineTabSelectionListener(final AggregationComposite ac, final CTabItem pipelineTab) {
        this.ac = ac;
        this.pipelineTab = pipelineTab;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        // Selections of the folder's other tabs are ignored.
        if (e.item == pipelineTab && ac.isPipelineTabSelected()) {
            if (ac.pipelineViewer.getTree().getSelectionCount() == 0) {
                ac.selectStage(ac.stages.size());
            }
            ac.pipelineViewer.getTree().setFocus();
        }
    }

} // PipelineTabSelectionListener
