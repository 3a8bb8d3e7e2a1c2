package t3.dataman.welcome;

import org.eclipse.swt.widgets.Composite;

import t3.utils.swt.content.ContentComposite;

/**
 * Base class for the welcome tabs.
 */
public abstract class WelcomeTabBase extends ContentComposite {

    /**
     * Initializes the welcome tab base.
     *
     * @param parent The parent composite.
     * @param style The style of the widget.
     */
    protected WelcomeTabBase(Composite parent, int style) {
        super(parent, style);
    }


    @Override
    public boolean setFocus() {
        // The superclass result is ignored, so callers always see true.
        super.setFocus();
        return true;
    }


    /**
     * Refreshes the tab's content.
     */
    public void refresh() {

    }

}
