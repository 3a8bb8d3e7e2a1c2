package app.utils.gui;

import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/** The program's menu item. */
public class AppMenuItem extends MenuItem {

    public AppMenuItem(Menu parent, int style) {
        super(parent, style);
    }

    @Override
    protected void checkSubclass() {
        // Subclassing MenuItem is allowed here.
    }
}
