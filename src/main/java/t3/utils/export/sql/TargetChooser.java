/*
 * A file-or-clipboard export target picker: a "To File" radio over a path field and Browse button,
 * then a clipboard radio. Subclasses supply the labels, hint, tooltip format and file dialog, and
 * getTarget reads the widgets each time it is called.
 */
package t3.utils.export.sql;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import app.utils.export.ClipboardTarget;
import app.utils.export.ExportTarget;
import app.utils.export.FileTarget;

/**
 * Chooses the target of an export: a file (typed or browsed) or the clipboard.
 */
public abstract class TargetChooser extends Composite {

    /**
     * Only this radio is read for the target: when it is off, the clipboard radio is taken to be
     * on, since SWT radios sharing a parent exclude each other.
     */
    private final Button fileButton;
    private final Text pathText;

    public TargetChooser(Composite parent, int style) {
        super(parent, style);
        // In the two columns, each radio spans both, while the path field and Browse share one
        // row.
        setLayout(new GridLayout(2, false));
        fileButton = new Button(this, SWT.RADIO);
        fileButton.setText("To File");
        fileButton.setSelection(true);
        fileButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        pathText = new Text(this, SWT.BORDER);
        // These abstract calls run in the superclass constructor, before any subclass field is
        // assigned.
        pathText.setMessage(getFileHint());
        pathText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        Button browse = new Button(this, SWT.PUSH);
        browse.setText("Browse...");
        browse.addListener(SWT.Selection, e -> {
            String path = chooseFile();
            // A null from chooseFile means the dialog was cancelled, so the typed path is kept.
            if (path != null) {
                pathText.setText(path);
                pathText.setToolTipText(formatFileName(path));
            }
        });
        Button clipboardButton = new Button(this, SWT.RADIO);
        clipboardButton.setText(getClipboardLabel());
        clipboardButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
    }

    protected abstract String getClipboardLabel();

    protected abstract String getFileHint();

    protected abstract String formatFileName(String name);

    /** The chosen file, or null when cancelled. */
    protected abstract String chooseFile();

    /** The chosen target, or null when the file name is empty. */
    public ExportTarget getTarget() {
        if (!fileButton.getSelection()) {
            return new ClipboardTarget();
        }
        // The path is trimmed, so blank text also gives null.
        return pathText.getText().trim().isEmpty() ? null : new FileTarget(new File(pathText.getText().trim()));
    }
}
