/*
 * Adds a To File radio button, selected at first, above the inherited prompt and path row, and a
 * clipboard radio button below them. Choosing the clipboard disables the path field and makes
 * validatePage succeed without checking the path. Otherwise the parent's path check applies. The
 * prompt shown is the subclass's description text.
 */
package t3.utils.gui.wizard;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.utils.naming.ControlNamer;
import t3.utils.ui.LayoutHelper;

/**
 * A page choosing a target file, or the clipboard.
 */
public abstract class FileSelectionPage extends DirectorySelectionPage {

    private Button fileButton;
    private Button clipboardButton;

    protected FileSelectionPage(String title, ControlNamer controlIdentifier) {
        super(title, controlIdentifier);
    }

    @Override
    protected void createControls(Composite parent, LayoutHelper layoutHelper) {
        fileButton = new Button(parent, SWT.RADIO);
        fileButton.setText("To File");
        // Selected at first, so isClipboardTarget starts false and the path is checked.
        fileButton.setSelection(true);
        getControlIdentifier().register(fileButton, "toFile");
        super.createControls(parent, layoutHelper);
        clipboardButton = new Button(parent, SWT.RADIO);
        clipboardButton.setText(getClipboardLabel());
        getControlIdentifier().register(clipboardButton, "toClipboard");
        // Only the clipboard button listens: SWT also sends Selection to the radio button being
        // deselected, so choosing To File again re-enables the field.
        clipboardButton.addListener(SWT.Selection, e -> pathText.setEnabled(!isClipboardTarget()));
    }

    protected abstract String getClipboardLabel();

    protected abstract String getDescriptionText();

    @Override
    protected String getFolderPrompt() {
        return getDescriptionText();
    }

    public boolean isClipboardTarget() {
        return clipboardButton.getSelection();
    }

    @Override
    public String validatePage() {
        return isClipboardTarget() ? "" : super.validatePage();
    }
}
