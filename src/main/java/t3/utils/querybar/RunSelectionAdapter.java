/*
 * On selection, refreshes the panel for focus and then runs the query, in that order.
 */
package t3.utils.querybar;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunSelectionAdapter extends SelectionAdapter
{
    final QueryPanel panel;

    RunSelectionAdapter(QueryPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent a_e)
    {
        panel.refreshOnFocus();
        panel.runQuery();
    }
}
