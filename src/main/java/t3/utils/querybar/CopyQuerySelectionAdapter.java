/*
 * Copies the panel's query when the widget is selected, by delegating to panel.copyQuery.
 */
package t3.utils.querybar;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CopyQuerySelectionAdapter extends SelectionAdapter
{
    final QueryPanel panel;

    CopyQuerySelectionAdapter(QueryPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        panel.copyQuery();
    }
}
