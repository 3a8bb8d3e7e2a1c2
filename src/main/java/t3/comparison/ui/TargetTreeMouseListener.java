/*
 * Forwards each mouse event from the target tree to the panel, tagged TreeSide.TargetTree so that
 * one handler serves both trees.
 */
package t3.comparison.ui;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class TargetTreeMouseListener implements Listener
{
    final ComparisonPanel panel;

    TargetTreeMouseListener(ComparisonPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public void handleEvent( Event event)
    {
        panel.handleTreeMouseEvent( TreeSide.TargetTree, event);
    }
}
