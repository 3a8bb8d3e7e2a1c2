package t3.utils.widgets.tabs;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;

/**
 * A tab item of the main window's tab area.
 */
public class AppTabItem extends CTabItem {

    public AppTabItem(final CTabFolder parent, final int style) {
        super(parent, style);
    }

    @Override
    protected void checkSubclass() {
        // subclassing is allowed
    }

}
