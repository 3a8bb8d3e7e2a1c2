/*
 * Marks the stage tree as the composite's active tab area whenever one of its nodes is expanded or
 * collapsed, just as gaining focus does.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.TreeAdapter;
import org.eclipse.swt.events.TreeEvent;

import app.utils.gui.TabArea;

class PipelineTreeListener extends TreeAdapter {

    final AggregationComposite ac;

    PipelineTreeListener(final AggregationComposite ac) {
        this.ac = ac;
    }

    @Override
    public void treeExpanded(final TreeEvent e) {
        ac.tabSection = TabArea.STAGES;
    }

    @Override
    public void treeCollapsed(final TreeEvent e) {
        ac.tabSection = TabArea.STAGES;
    }

} // PipelineTreeListener
