package t3.dataman.privileges;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TableItem;

import app.utils.gui.ActionMenuItem;

/**
 * Defines the listener that is invoked just before the users menu is shown.
 */
class UserMenuShownListener extends MenuAdapter {

    /** Member variable containing the associated privilege view. */
    final PrivilegeView view;

    /** Member variable containing the menu that is being shown */
    final Menu menu;


    /**
     * Initializes this listener with the privilege view and the user's menu.
     *
     * @param view The associated privilege view
     * @param menu The menu that is being shown
     */
    UserMenuShownListener(PrivilegeView view, Menu menu) {
        this.view = view;
        this.menu = menu;
    }


    @Override
    public void menuShown(MenuEvent e) {
        // Items are rebuilt on every show, so the previous ones must be disposed first or they
        // would pile up in the menu.
        this.removeOldMenuItems();
        TableItem[] selection = view.table.getSelection();

        // Return: no items are selected
        if (selection == null) {
            return;
        }

        // Open User
        ActionMenuItem openUserItem = new ActionMenuItem(menu, SWT.NONE);
        openUserItem.setText("Open User...");
        // Opening needs exactly one selected user, while removal accepts any non-empty selection.
        openUserItem.setEnabled(selection.length == 1);
        // Both item listeners receive this listener and reach the view through its view field.
        openUserItem.addSelectionListener(new OpenUserListener(this));

        // Remove User
        ActionMenuItem removeUserItem = new ActionMenuItem(menu, SWT.NONE);
        removeUserItem.setText("Remove");
        removeUserItem.setEnabled(selection.length > 0);
        removeUserItem.setAccelerator(SWT.DEL);
        removeUserItem.addSelectionListener(new RemoveUserListener(this));
    }


    /**
     * Removes the old menu items from the specified menu.
     */
    private void removeOldMenuItems() {
        MenuItem[] items = menu.getItems();

        for (MenuItem item : items) {
            item.dispose();
        }
    }

}
