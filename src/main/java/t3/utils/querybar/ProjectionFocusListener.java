/*
 * When the projection text gains focus, refreshes the panel and marks the top-level tab area as
 * focused. When it loses focus, scrolls the text back to position 0.
 */
package t3.utils.querybar;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;

import app.utils.gui.TabArea;
import t3.utils.text.TextScroller;

class ProjectionFocusListener implements FocusListener
{
    final QueryPanel panel;

    ProjectionFocusListener(QueryPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public void focusGained(FocusEvent e)
    {
        panel.refreshOnFocus();

        panel.focusArea = TabArea.TOP_LEVEL_TAB;
    }

    @Override
    public void focusLost(FocusEvent e)
    {
        TextScroller.scrollTo(panel.projectionText, 0);
    }
}
