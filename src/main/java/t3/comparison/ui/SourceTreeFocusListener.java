/*
 * Forwards each focus event from the source tree to the panel, tagged TreeSide.SourceTree so that
 * one handler serves both trees.
 */
package t3.comparison.ui;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class SourceTreeFocusListener implements Listener
{
    final ComparisonPanel panel;

    SourceTreeFocusListener(ComparisonPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public void handleEvent( Event event)
    {
        panel.handleTreeFocusEvent( TreeSide.SourceTree, event);
    }
}
