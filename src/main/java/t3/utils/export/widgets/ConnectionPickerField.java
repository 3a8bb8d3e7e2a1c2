package t3.utils.export.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Shows the name of a chosen connection, with a button that takes the connection selected in the
 * main window and one that clears the choice.
 */
public class ConnectionPickerField extends Composite {

    private final Text nameText;

    public ConnectionPickerField(Composite parent, ConnectionPickerListener listener) {
        super(parent, SWT.NONE);
        GridLayout layout = new GridLayout(3, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        setLayout(layout);
        setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        nameText = new Text(this, SWT.BORDER | SWT.READ_ONLY);
        nameText.setMessage("Select a connection in the connection tree, or drop a collection here");
        nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        Button select = new Button(this, SWT.PUSH);
        select.setText("Use Selected Connection");
        select.addListener(SWT.Selection, e -> listener.onSelect());

        Button clear = new Button(this, SWT.PUSH);
        clear.setText("Clear");
        clear.addListener(SWT.Selection, e -> listener.onClear());
    }

    /** Empties the field without telling the listener. */
    public void clear() {
        nameText.setText("");
    }

    public void setConnectionName(String name) {
        nameText.setText(name);
    }
}
