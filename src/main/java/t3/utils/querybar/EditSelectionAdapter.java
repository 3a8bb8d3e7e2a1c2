/*
 * Handles the Edit action. It refreshes the panel, refuses to proceed while the panel is
 * read-only, asks the user to pick a single document when the selection cannot be edited, and
 * otherwise opens the editor.
 */
package t3.utils.querybar;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.docsview.DocumentSelection;
import t3.utils.gui.dialogs.InfoDialog;

class EditSelectionAdapter extends SelectionAdapter
{
    final QueryPanel panel;

    EditSelectionAdapter(QueryPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        panel.refreshOnFocus();

        DocumentSelection selection = panel.getSelection();
        // Editing continues only when checkReadOnly returns false. Otherwise the handler does
        // nothing further here.
        if (!panel.checkReadOnly("document modification"))
        {
            if (!selection.canEdit())
            {
                InfoDialog.openInformation(panel.getShell(), "Edit", "Please select the specific document to edit.");
                return;
            }

            panel.editDocument();
        }
    }
}
