package t3.utils.querybar;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ActionSelectionAdapter extends SelectionAdapter
{
    final QueryPanel panel;

    ActionSelectionAdapter(QueryPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        // Unlike most buttons here, this does not refresh focus first.
        panel.runAction();
    }
}
