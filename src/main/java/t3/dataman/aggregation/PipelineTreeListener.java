package t3.dataman.aggregation;

import org.eclipse.swt.events.TreeAdapter;
import org.eclipse.swt.events.TreeEvent;

class PipelineTreeListener extends TreeAdapter {

    final AggregationComposite ac;

    PipelineTreeListener(final AggregationComposite ac) {
        this.ac = ac;
    }

    @Override
    public void treeExpanded(final TreeEvent e) {
        ac.tabSection = app.utils.gui.TabArea.STAGES;
    }

    @Override
    public void treeCollapsed(final TreeEvent e) {
        ac.tabSection = app.utils.gui.TabArea.STAGES;
    }

} // PipelineTreeListener
