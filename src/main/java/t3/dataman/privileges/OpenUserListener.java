package t3.dataman.privileges;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Defines the listener that is invoked when the user chooses to open a selected user.
 */
class OpenUserListener extends SelectionAdapter {

    /** Member variable containing the associated user menu listener */
    final UserMenuShownListener menuListener;


    /**
     * Initializes this selection adapter with the given listener.
     *
     * @param listener The currently-shown user menu listener
     */
    OpenUserListener(UserMenuShownListener listener) {
        this.menuListener = listener;
    }


    @Override
    public void widgetSelected(SelectionEvent e) {
        // The menu item's enabled state is the only gate; openUser is called without checking the
        // selection here.
        menuListener.view.openUser();
    }

}
