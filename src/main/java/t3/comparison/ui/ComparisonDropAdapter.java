/*
 * Drop adapter that hands both phases of a viewer drop to the panel. Validation asks the panel for
 * drop data and caches it, and the drop itself passes that cached data to the panel along with the
 * current target.
 */
package t3.comparison.ui;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.TransferData;

class ComparisonDropAdapter extends ViewerDropAdapter
{
    /**
     * Holds what the most recent validateDrop got from the panel; performDrop uses this value and
     * ignores its own data argument.
     */
    private Object pendingDropData;
    final ComparisonPanel panel;

    ComparisonDropAdapter( ComparisonPanel panel, Viewer viewer)
    {
        super(viewer);
        this.panel = panel;
    }

    public boolean validateDrop( Object target, int operation, TransferData transferData)
    {
        this.pendingDropData = panel.getDropData( target, operation, transferData);
        return this.pendingDropData != null;
    }

    public boolean performDrop(Object data)
    {
        return panel.dropData( this.pendingDropData, getCurrentTarget());
    }
}
