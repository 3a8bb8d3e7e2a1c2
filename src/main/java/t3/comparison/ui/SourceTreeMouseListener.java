/*
 * Forwards each mouse event from the source tree to the panel, tagged TreeSide.SourceTree so that
 * one handler serves both trees.
 */
package t3.comparison.ui;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class SourceTreeMouseListener implements Listener
{
    final ComparisonPanel panel;

    SourceTreeMouseListener(ComparisonPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public void handleEvent(Event event)
    {
        panel.handleTreeMouseEvent( TreeSide.SourceTree, event);
    }
}
