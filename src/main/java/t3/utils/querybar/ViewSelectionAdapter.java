/*
 * Handles the View action. It refreshes the panel, shows an information dialog and stops when the
 * selection cannot be viewed, and otherwise opens the selected document for viewing.
 */
package t3.utils.querybar;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.InfoDialog;

class ViewSelectionAdapter extends SelectionAdapter
{
    final QueryPanel panel;

    ViewSelectionAdapter(QueryPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        panel.refreshOnFocus();

        if (!panel.getSelection().canView())
        {
            InfoDialog.openInformation(panel.getShell(), "View", "Please select the specific document to view.");
            return;
        }

        panel.viewDocument();
    }
}
