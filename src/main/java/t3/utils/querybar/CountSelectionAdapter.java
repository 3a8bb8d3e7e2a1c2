package t3.utils.querybar;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CountSelectionAdapter extends SelectionAdapter
{
    final QueryPanel panel;

    CountSelectionAdapter(QueryPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        // The panel is refreshed, then the count runs, not in the background.
        panel.refreshOnFocus();
        panel.runCount(false);
    }
}
