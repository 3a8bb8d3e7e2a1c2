package t3.dataman.privileges;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Defines the listener that is invoked when the user chooses to remove the selected users.
 */
class RemoveUserListener extends SelectionAdapter {

    /** Member variable containing the associated user menu listener */
    final UserMenuShownListener menuListener;


    /**
     * Initialize this selection adapter with the given listener.
     *
     * @param listener The currently-shown user menu listener
     */
    RemoveUserListener(UserMenuShownListener listener) {
        this.menuListener = listener;
    }


    @Override
    public void widgetSelected(SelectionEvent e) {
        // Runs only when the Remove item was enabled, which the menu listener ties to a non-empty
        // selection; nothing further is checked here.
        menuListener.view.removeUser();
    }

}
