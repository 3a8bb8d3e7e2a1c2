/*
 * Handles the browse button beside the mongorc.js field of an IntelliShellPanel. A file dialog,
 * filtered to .js files or all files, picks a script, and the chosen path is written back with the
 * checkbox ticked and the field enabled. Failures of any kind end in an error dialog and a log
 * entry.
 */
package t3.utils.connman.mongotools;

import com.google.common.base.Strings;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.utils.widgets.WidgetUtils;
import t3.utils.gui.dialogs.ErrorDialogs;

class RcBrowseListener extends SelectionAdapter {
    final Shell parentShell;
    final IntelliShellPanel owner;

    RcBrowseListener(IntelliShellPanel owner, Shell parentShell) {
        super();
        this.owner = owner;
        this.parentShell = parentShell;
    }

    @Override
    public void widgetSelected(SelectionEvent se) {
        try {
            FileDialog dialog = new FileDialog(parentShell, SWT.OPEN);
            dialog.setText("Select mongorc.js Path");
            dialog.setFilterExtensions(new String[]{"*.js", "*"});
            dialog.setFilterNames(new String[]{
                    "JavaScript File (*.js)",
                    "All Files (*.*)"});
            // The dialog starts from the user's home directory when the field is empty, and
            // otherwise from the path already typed.
            if (Strings.isNullOrEmpty(owner.rcPathText.getText())) {
                WidgetUtils.setDialogPath(dialog, System.getProperty("user.home"));
            } else {
                WidgetUtils.setDialogPath(dialog, owner.rcPathText.getText());
            }
            String fileName = dialog.open();
            // A null result means cancelled. Ticking the checkbox in code fires no
            // RcToggleListener, so the field is enabled here directly, and the caret goes to the
            // end of the path.
            if (fileName != null) {
                owner.useRcCheckBox.setSelection(true);
                owner.rcPathText.setText(fileName);
                owner.rcPathText.setSelection(fileName.length());
                owner.rcPathText.setEnabled(true);

                owner.useRcCheckBox.setSelection(true);
                owner.rcPathText.setFocus();
            }
        } catch (Throwable t) {
            final String msg = "Could not execute the operation. Please try again.";
            ErrorDialogs.showError(parentShell, "Execution Error", msg, t);
            Logger.error(t, msg);
        }
    }
}
