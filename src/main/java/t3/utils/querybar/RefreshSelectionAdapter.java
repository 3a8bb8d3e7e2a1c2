/*
 * Refreshes the panel on selection by calling panel.refresh directly. It does not call
 * refreshOnFocus first.
 */
package t3.utils.querybar;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectionAdapter extends SelectionAdapter
{
    final QueryPanel panel;

    RefreshSelectionAdapter(QueryPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        panel.refresh();
    }
}
