package app.utils.gui;

import org.eclipse.swt.widgets.Menu;

/** A menu item that runs an action of a view. */
public class ActionMenuItem extends AppMenuItem {

    public ActionMenuItem(Menu parent, int style) {
        super(parent, style);
    }
}
