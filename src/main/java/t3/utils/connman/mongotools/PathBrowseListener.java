/*
 * Handles the browse button of a ToolPathPanel. A file dialog picks an executable, and when one is
 * chosen the panel is switched to its custom option with that path in the field.
 */
package t3.utils.connman.mongotools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.FileDialog;
import org.pmw.tinylog.Logger;

import t3.utils.swt.TabHost;
import t3.utils.gui.dialogs.ErrorDialogs;

class PathBrowseListener extends SelectionAdapter {

    final TabHost container;
    final ToolPathPanel owner;

    PathBrowseListener(ToolPathPanel owner, TabHost container) {
        super();
        this.owner = owner;
        this.container = container;
    }

    @Override
    public void widgetSelected(SelectionEvent se) {
        try {
            FileDialog dialog = new FileDialog(container.getRoot().getShell(), SWT.OPEN);
            dialog.setText("Select Executable Path");
            String fileName = dialog.open();
            // A null result means the dialog was cancelled and nothing changes. Radio selection
            // set in code does not clear sibling radios, so the PATH radio is cleared by hand; the
            // caret is placed at the end of the path.
            if (fileName != null) {
                owner.pathButton.setSelection(false);
                owner.customButton.setSelection(true);
                owner.customPathText.setText(fileName);
                owner.customPathText.setSelection(fileName.length());
                owner.customPathText.setFocus();
            }
        } catch (Throwable t) {
            // Any failure, errors included, is shown in an error dialog and logged instead of
            // escaping the event loop.
            final String msg = "Could not execute the operation. Please try again.";
            ErrorDialogs.showError(container.getRoot().getShell(), "Execution Error", msg, t);
            Logger.error(t, msg);
        }
    }

}
