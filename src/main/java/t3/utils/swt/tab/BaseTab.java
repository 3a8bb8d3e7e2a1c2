package t3.utils.swt.tab;

import org.eclipse.swt.widgets.Composite;

import t3.utils.tabs.TabHandler;

/**
 * A control shown in a tab of the main window, which reaches it through its handler.
 */
public abstract class BaseTab extends Composite {

    protected BaseTab(Composite parent, int style) {
        super(parent, style);
    }


    public abstract TabHandler getTabHandler();

}
