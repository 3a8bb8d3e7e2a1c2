package t3.dataman.privileges;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Defines the listener that is notified when the Edit Privileges button is clicked.
 */
class EditPrivilegeListener extends SelectionAdapter {

    /** Member variable containing the associated privilege view */
    final PrivilegeView view;


    /**
     * Initializes this object with the specified privilege view.
     *
     * @param view The associated privilege view
     */
    EditPrivilegeListener(PrivilegeView view) {
        this.view = view;
    }


    @Override
    public void widgetSelected(SelectionEvent e) {
        // A disabled button fires no selection, so the single-privilege rule is enforced only by
        // the edit button's enabled state.
        view.editPrivilege();
    }

}
