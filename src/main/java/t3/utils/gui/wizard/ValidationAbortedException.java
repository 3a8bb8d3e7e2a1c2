package t3.utils.gui.wizard;

import org.eclipse.jface.wizard.IWizardPage;

/**
 * Thrown by a page's validation when it has already told the user why it stays; the page then
 * stays without a further message.
 */
public class ValidationAbortedException extends RuntimeException {

    public ValidationAbortedException(IWizardPage page) {
        super("Validation aborted on " + page.getName());
    }
}
