/*
 * Shows a read-only, scrolling, wrapping multi-line text field with a preferred height of 250
 * pixels, registered as summaryText. Each time the page becomes visible, its text is replaced by
 * the subclass's buildSummaryText, so the summary follows choices made on earlier pages.
 */
package t3.utils.gui.wizard;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.utils.naming.ControlNamer;

/**
 * A read-only summary, rebuilt each time the page is shown.
 */
public abstract class SummaryWizardPage extends BaseWizardPage {

    private Text summary;

    protected SummaryWizardPage(String title, ControlNamer controlIdentifier) {
        super(title, controlIdentifier);
    }

    @Override
    protected void createContent(Composite parent) {
        summary = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.heightHint = 250;
        summary.setLayoutData(data);
        getControlIdentifier().register(summary, "summaryText");
    }

    protected abstract String buildSummaryText();

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            // Filled before super.setVisible, so the page appears with current text.
            summary.setText(buildSummaryText());
        }
        super.setVisible(visible);
    }
}
