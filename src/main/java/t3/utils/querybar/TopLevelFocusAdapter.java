/*
 * When the watched control gains focus, refreshes the panel and then marks the top-level tab area
 * as focused.
 */
package t3.utils.querybar;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.utils.gui.TabArea;

class TopLevelFocusAdapter extends FocusAdapter
{
    final QueryPanel panel;

    TopLevelFocusAdapter(QueryPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public void focusGained(FocusEvent a_focusEvent)
    {
        panel.refreshOnFocus();

        panel.focusArea = TabArea.TOP_LEVEL_TAB;
    }
}
