package t3.utils.querybar;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FindOneSelectionAdapter extends SelectionAdapter
{
    final QueryPanel panel;

    FindOneSelectionAdapter(QueryPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        // The panel is refreshed, then Find One runs, not in the background.
        panel.refreshOnFocus();
        panel.runFindOne(false);
    }
}
