/*
 * Forwards each focus event from the target tree to the panel, tagged TreeSide.TargetTree so that
 * one handler serves both trees.
 */
package t3.comparison.ui;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class TargetTreeFocusListener implements Listener
{
    final ComparisonPanel panel;

    TargetTreeFocusListener(ComparisonPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public void handleEvent(Event event)
    {
        panel.handleTreeFocusEvent( TreeSide.TargetTree, event);
    }
}
