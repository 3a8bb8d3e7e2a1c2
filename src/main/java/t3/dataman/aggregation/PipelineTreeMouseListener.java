/*
 * Opens a stage's tab when its row in the stage tree is double-clicked. The row may be the stage
 * itself or one of its lines, and both lead to the same stage. Clicks on empty space or on rows
 * holding other data are ignored.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.TreeItem;

class PipelineTreeMouseListener extends MouseAdapter {

    final AggregationComposite ac;
    final CTabFolder stagesFolder;

    PipelineTreeMouseListener(final AggregationComposite ac, final CTabFolder stagesFolder) {
        this.ac = ac;
        this.stagesFolder = stagesFolder;
    }

    @Override
    public void mouseDoubleClick(final MouseEvent e) {
        final TreeItem item = ac.pipelineViewer.getTree().getItem(new Point(e.x, e.y));
        if (item == null) {
            return;
        }
        final Object data = item.getData();
        // A StageLine points back to its stage; any other kind of row data gives null.
        final Stage stage = data instanceof StageLine ? ((StageLine) data).stage : data instanceof Stage ? (Stage) data : null;
        if (stage != null) {
            // The stage number is used as the tab index in the stages folder.
            stagesFolder.setSelection(stage.getNumber());
            ac.updateToolbarState(stagesFolder.getSelection());
        }
    }

} // PipelineTreeMouseListener
