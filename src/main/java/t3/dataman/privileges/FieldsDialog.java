/*
 * Builds a dialog with one labelled text field per entry of labels, each prefilled from the
 * matching entry of values. On OK it writes the trimmed texts back into that same values array for
 * the caller to read. Fields whose label starts with "Password" hide their input, and the first
 * field can be made read-only.
 */
package t3.dataman.privileges;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The user and privilege dialogs of the privilege view: one text field per label. A label starting with "Password"
 * gets a password field. The values are read back after OK.
 */
public class FieldsDialog extends Dialog {

    final String title;

    final String[] labels;

    /**
     * The caller's own array, overwritten only on OK; it must be at least as long as labels.
     */
    public final String[] values;

    final boolean firstEditable;

    private Text[] texts;


    public FieldsDialog(Shell shell, String title, String[] labels, String[] values, boolean firstEditable) {
        super(shell);
        this.title = title;
        this.labels = labels;
        this.values = values;
        this.firstEditable = firstEditable;
    }


    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(title);
    }


    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(2, false));
        texts = new Text[labels.length];
        for (int i = 0; i < labels.length; i++) {
            new Label(area, SWT.NONE).setText(labels[i]);
            texts[i] = new Text(area, SWT.BORDER | (labels[i].startsWith("Password") ? SWT.PASSWORD : 0));
            texts[i].setText(values[i]);
            GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
            data.widthHint = 300;
            texts[i].setLayoutData(data);
        }
        // Requires at least one label, since the first text field is always addressed.
        texts[0].setEditable(firstEditable);
        return area;
    }


    @Override
    protected void okPressed() {
        for (int i = 0; i < texts.length; i++) {
            // Read before super.okPressed closes the dialog and disposes the text widgets.
            // Trimming means a value of only spaces comes back as an empty string.
            values[i] = texts[i].getText().trim();
        }
        super.okPressed();
    }

}
