package t3.dataman.privileges;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Defines the listener that is invoked when the Edit Privileges item is selected from the menu for the privileges
 * tree.
 */
class EditPrivilegeMenuListener extends SelectionAdapter {

    /** Member variable containing the associated privilege menu listener */
    final PrivilegeMenuShownListener menuListener;


    /**
     * Initializes this listener with the privilege menu listener.
     *
     * @param menuListener The associated privilege menu listener
     */
    EditPrivilegeMenuListener(PrivilegeMenuShownListener menuListener) {
        this.menuListener = menuListener;
    }


    @Override
    public void widgetSelected(SelectionEvent e) {
        // The button state is checked again at click time, so an item that was enabled when the
        // menu opened does nothing if the button has since been disabled.
        if (menuListener.view.editButton.isEnabled()) {
            menuListener.view.editPrivilege();
        }
    }

}
