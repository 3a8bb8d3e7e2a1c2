/*
 * On selection, refreshes the panel for focus and then resets its query, in that order.
 */
package t3.utils.querybar;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetSelectionAdapter extends SelectionAdapter
{
    final QueryPanel panel;

    ResetSelectionAdapter(QueryPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        panel.refreshOnFocus();
        panel.resetQuery();
    }
}
