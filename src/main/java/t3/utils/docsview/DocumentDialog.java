/*
 * Shows a document's JSON text in a resizable dialog and, when editable, returns what the user
 * typed. An editable dialog gets the standard OK and Cancel buttons, a read-only one a single
 * Close button. buttonPressed copies the text into json for every button except Close, Cancel
 * included, so getJson gives the text at that moment, and the original text after Close.
 */
package t3.utils.docsview;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Shows one document as shell JSON; when editable, gives back the edited text.
 */
public class DocumentDialog extends Dialog
{
    private final String title;
    private String json;
    private final boolean editable;
    private Text text;

    public DocumentDialog(Shell a_parent, String a_title, String a_json, boolean a_editable)
    {
        super(a_parent);
        title = a_title;
        json = a_json;
        editable = a_editable;
        // Adds SWT.RESIZE to the default style so the user can change the 640 by 520 size set in
        // configureShell.
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    @Override
    protected void configureShell(Shell a_shell)
    {
        super.configureShell(a_shell);
        a_shell.setText(title);
        a_shell.setSize(640, 520);
    }

    @Override
    protected Control createDialogArea(Composite a_parent)
    {
        Composite area = (Composite) super.createDialogArea(a_parent);
        // READ_ONLY is added only when the dialog is not editable; both kinds show the same
        // scrolling multi-line text.
        text = new Text(area, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | (editable ? 0 : SWT.READ_ONLY));
        text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        text.setText(json);
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite a_parent)
    {
        if (editable)
        {
            super.createButtonsForButtonBar(a_parent);
        }
        else
        {
            createButton(a_parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
        }
    }

    @Override
    protected void buttonPressed(int a_buttonId)
    {
        // Close is handled here because the base dialog handles only the OK and Cancel ids itself.
        if (a_buttonId == IDialogConstants.CLOSE_ID)
        {
            close();
            return;
        }
        // Read before super.buttonPressed closes the dialog and disposes the text widget, so
        // getJson still works afterwards.
        json = text.getText();
        super.buttonPressed(a_buttonId);
    }

    public String getJson()
    {
        return json;
    }
}
