/*
 * Lays out a wrapping prompt label above a row that holds the path field, spanning two grid
 * columns, and a Browse button. The prompt text is fetched from getFolderPrompt each time the page
 * becomes visible, so subclasses can change it. A Browse result that is not null replaces the
 * field's text. validatePage passes the trimmed field text to the subclass's validatePath, and
 * getTargetOptions turns the same text into an absolute file target.
 */
package t3.utils.gui.wizard;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.utils.export.FileTarget;
import t3.utils.naming.ControlNamer;
import t3.utils.ui.LayoutHelper;

/**
 * A page choosing a target path: a prompt, the path field and a Browse button. The path is checked
 * by validatePath only when Next is pressed.
 */
public abstract class DirectorySelectionPage extends BaseWizardPage {

    /**
     * Protected so subclasses can reach the field, for example to enable or disable it.
     */
    protected Text pathText;
    private Label prompt;

    protected DirectorySelectionPage(String title, ControlNamer controlIdentifier) {
        super(title, controlIdentifier);
    }

    @Override
    protected void createContent(Composite parent) {
        // Three columns: the path field takes two and the Browse button one.
        createControls(parent, new LayoutHelper(3));
    }

    protected void createControls(Composite parent, LayoutHelper layoutHelper) {
        prompt = new Label(parent, SWT.WRAP);
        prompt.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        Composite row = new Composite(parent, SWT.NONE);
        row.setLayout(new GridLayout(layoutHelper.columns, false));
        row.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        createPathRow(row);
    }

    protected void createPathRow(Composite row) {
        pathText = new Text(row, SWT.BORDER);
        pathText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        getControlIdentifier().register(pathText, "targetPath");
        Button browse = new Button(row, SWT.PUSH);
        browse.setText("Browse...");
        browse.addListener(SWT.Selection, e -> {
            // A null from browseForTarget leaves the field as it is.
            String path = browseForTarget();
            if (path != null) {
                pathText.setText(path);
            }
        });
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            // Set on each showing rather than at creation, and the parent is laid out again so the
            // label is sized for its new text.
            prompt.setText(getFolderPrompt());
            prompt.getParent().layout();
        }
        super.setVisible(visible);
    }

    protected abstract String validatePath(String path);

    protected abstract String browseForTarget();

    protected String getFolderPrompt() {
        return "Select the target";
    }

    @Override
    public String validatePage() {
        return validatePath(getTargetLocation());
    }

    public String getTargetLocation() {
        // Trimmed, so a path of only spaces reaches validatePath as an empty string.
        return pathText.getText().trim();
    }

    public FileTarget getTargetOptions() {
        // getAbsoluteFile resolves a relative path against the working directory.
        return new FileTarget(new File(getTargetLocation()).getAbsoluteFile());
    }
}
