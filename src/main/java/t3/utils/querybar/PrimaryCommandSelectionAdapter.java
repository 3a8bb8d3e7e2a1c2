package t3.utils.querybar;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PrimaryCommandSelectionAdapter extends SelectionAdapter
{
    final QueryPanel panel;

    PrimaryCommandSelectionAdapter(QueryPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        // The panel is refreshed, then the primary command runs with false.
        panel.refreshOnFocus();
        panel.runPrimaryCommand(false);
    }
}
