package t3.utils.gui.wizard;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

import t3.utils.naming.ControlNamer;

/**
 * A wizard page that builds its content in createContent and is checked by validatePage when
 * Next or Finish is pressed: a message keeps the page and shows it as the page's error.
 */
public abstract class BaseWizardPage extends WizardPage {

    private final ControlNamer controlIdentifier;

    protected BaseWizardPage(String title, ControlNamer controlIdentifier) {
        super(title, title, null);
        this.controlIdentifier = controlIdentifier;
    }

    public ControlNamer getControlIdentifier() {
        return controlIdentifier;
    }

    @Override
    public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(1, false));
        createContent(composite);
        setControl(composite);
    }

    protected abstract void createContent(Composite parent);

    /** An error message, or "" when the page is valid. */
    public String validatePage() {
        return "";
    }

    public boolean onNextPressed() {
        String error;
        try {
            error = validatePage();
        } catch (ValidationAbortedException e) {
            return false;
        }
        setErrorMessage(error == null || error.isEmpty() ? null : error);
        return error == null || error.isEmpty();
    }
}
