/*
 * A JFace dialog that collects a name, server and port for a new saved connection, prefilled with
 * "New Connection", "localhost" and "27017". Pressing Save parses the port and, on success, builds
 * a ConnectionEntry from the trimmed fields and closes. The caller reads the entry with getEntry
 * after open returns OK. A bad port keeps the dialog open with a message.
 */
package t3.utils.connman;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Asks for a new connection: its name, host and port.
 */
class ConnectionEntryDialog extends Dialog {

    private Text nameText;
    private Text hostText;
    private Text portText;
    private Label errorLabel;
    /**
     * Null until Save succeeds, so it stays null after Cancel.
     */
    private ConnectionEntry entry;

    ConnectionEntryDialog(Shell parent) {
        super(parent);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("New Connection");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        final Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(2, false));
        nameText = createField(area, "Name:", "New Connection");
        hostText = createField(area, "Server:", "localhost");
        portText = createField(area, "Port:", "27017");
        errorLabel = new Label(area, SWT.NONE);
        errorLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        // Selecting the prefilled name lets the user type over it at once.
        nameText.selectAll();
        return area;
    }

    /**
     * Adds a label and a bordered text field as one row of the two-column grid; the 250-pixel hint
     * sets the field's preferred width.
     */
    private static Text createField(Composite parent, String label, String value) {
        new Label(parent, SWT.NONE).setText(label);
        final Text text = new Text(parent, SWT.BORDER);
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        ((GridData) text.getLayoutData()).widthHint = 250;
        text.setText(value);
        return text;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, "Save", true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    protected void okPressed() {
        final int port;
        try {
            // Any int parses, including 0 or negatives; text such as "abc" or an empty field
            // throws, and the dialog stays open.
            port = Integer.parseInt(portText.getText().trim());
        } catch (NumberFormatException e) {
            errorLabel.setText("The port must be a number");
            return;
        }
        entry = new ConnectionEntry(nameText.getText().trim(), hostText.getText().trim(), port);
        super.okPressed();
    }

    ConnectionEntry getEntry() {
        return entry;
    }
}
