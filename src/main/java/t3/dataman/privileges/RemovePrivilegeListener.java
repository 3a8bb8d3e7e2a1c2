package t3.dataman.privileges;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Defines the listener that is notified when the Remove Privileges button is clicked.
 */
class RemovePrivilegeListener extends SelectionAdapter {

    /** Member variable containing the associated privilege view */
    final PrivilegeView view;


    /**
     * Initializes this object with the specified privilege view.
     *
     * @param view The associated privilege view
     */
    RemovePrivilegeListener(PrivilegeView view) {
        this.view = view;
    }


    @Override
    public void widgetSelected(SelectionEvent e) {
        // A disabled button fires no selection, so this relies on the selection listener having
        // enabled it only for privilege nodes.
        view.removePrivilege();
    }

}
