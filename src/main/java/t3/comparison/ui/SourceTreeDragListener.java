/*
 * Drag source listener for the source tree that passes the start of each drag, event included, to
 * the panel's startDrag.
 */
package t3.comparison.ui;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;

class SourceTreeDragListener extends DragSourceAdapter
{
    final ComparisonPanel panel;

    SourceTreeDragListener(ComparisonPanel panel)
    {
        this.panel = panel;
    }

    public void dragStart( DragSourceEvent event)
    {
        panel.startDrag( event);
    }
}
