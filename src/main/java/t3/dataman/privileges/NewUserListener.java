package t3.dataman.privileges;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Defines the listener that is invoked when the user chooses to create a new user.
 */
class NewUserListener extends SelectionAdapter {

    /** Member variable containing the associated privileges view */
    final PrivilegeView view;


    /**
     * Initializes this object with the specified privileges view.
     *
     * @param view The associated privileges view
     */
    NewUserListener(PrivilegeView view) {
        this.view = view;
    }


    @Override
    public void widgetSelected(SelectionEvent e) {
        // Delegates straight to the view; this listener checks no selection or enabled state
        // before calling it.
        view.newUser();
    }

}
