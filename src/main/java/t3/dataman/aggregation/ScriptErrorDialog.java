/*
 * Shows an error message dialog with no custom image and a single OK button. When a script is
 * given, it also shows that script in a read-only, scrollable text box below the message. The
 * shell is made resizable so the box can be enlarged.
 */
package t3.dataman.aggregation;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import org.eclipse.jface.layout.GridDataFactory;

/** An error about a script, showing the script text below the message when there is one. */
class ScriptErrorDialog extends MessageDialog {

    final String script;

    ScriptErrorDialog(final Shell shell, final String title, final String message, final String script) {
        // Null image, so the standard ERROR icon is used; index 0 makes OK the default button.
        super(shell, title, null, message, ERROR, new String[] { IDialogConstants.OK_LABEL }, 0);
        this.script = script;
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    @Override
    protected Control createCustomArea(final Composite parent) {
        // Returning null adds no custom area, leaving a plain message dialog.
        if (script == null) {
            return null;
        }
        final Text text = new Text(parent, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
        text.setText(script);
        // The 500 by 200 hint sets the box's starting size; grab lets it take any extra room when
        // the dialog is resized.
        text.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).hint(500, 200).create());
        return text;
    }

} // ScriptErrorDialog
