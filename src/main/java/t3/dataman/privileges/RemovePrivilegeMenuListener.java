package t3.dataman.privileges;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Defines the listener that is invoked when the Remove Privileges item is selected from the menu for the privileges
 * tree.
 */
class RemovePrivilegeMenuListener extends SelectionAdapter {

    /** Member variable containing the associated privilege menu listener */
    final PrivilegeMenuShownListener menuListener;


    /**
     * Initializes this listener with the privilege menu listener.
     *
     * @param menuListener The associated privilege menu listener
     */
    RemovePrivilegeMenuListener(PrivilegeMenuShownListener menuListener) {
        this.menuListener = menuListener;
    }


    @Override
    public void widgetSelected(SelectionEvent e) {
        // Checks the remove button again at click time. That button's enabled rule, not the menu
        // item's, decides whether removal happens.
        if (menuListener.view.removeButton.isEnabled()) {
            menuListener.view.removePrivilege();
        }
    }

}
