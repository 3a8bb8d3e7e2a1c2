package t3.dataman.privileges;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Defines the listener that is notified when the Add Privileges button is clicked.
 */
class AddPrivilegeListener extends SelectionAdapter {

    /** Member variable containing the associated privilege view */
    final PrivilegeView view;


    /**
     * Initializes this object with the specified privilege view.
     *
     * @param view The associated privilege view
     */
    AddPrivilegeListener(PrivilegeView view) {
        this.view = view;
    }


    @Override
    public void widgetSelected(SelectionEvent e) {
        // Calls addPrivilege unconditionally; unlike the key, double-click and menu handlers, this
        // listener checks no enabled state first.
        view.addPrivilege();
    }

}
