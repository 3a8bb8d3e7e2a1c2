package t3.utils.querybar;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SecondaryCommandSelectionAdapter extends SelectionAdapter
{
    final QueryPanel panel;

    SecondaryCommandSelectionAdapter(QueryPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        // The panel is refreshed, then the secondary command runs with false.
        panel.refreshOnFocus();
        panel.runSecondaryCommand(false);
    }
}
