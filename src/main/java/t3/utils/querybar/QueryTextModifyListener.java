/*
 * Calls applyBookmarkChanges with null on every modification of the watched text.
 */
package t3.utils.querybar;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class QueryTextModifyListener implements ModifyListener
{
    final QueryPanel panel;

    QueryTextModifyListener(QueryPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public void modifyText(ModifyEvent a_event)
    {
        panel.applyBookmarkChanges(null);
    }
}
