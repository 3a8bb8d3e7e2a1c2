package t3.dataman.privileges;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Defines the privilege mouse listener that is responsible for reacting when the user double-clicks the mouse.
 */
class PrivilegeDoubleClickListener extends MouseAdapter {

    /** Member variable containing the associated privilege view */
    final PrivilegeView view;


    /**
     * Initializes this mouse adapter with the specified privilege view.
     *
     * @param view The associated privilege view
     */
    PrivilegeDoubleClickListener(PrivilegeView view) {
        this.view = view;
    }


    @Override
    public void mouseDoubleClick(MouseEvent e) {
        // Double-click follows the edit button's enabled state instead of checking the selection,
        // so it obeys the same rules as the button.
        if (view.editButton.isEnabled()) {
            view.editPrivilege();
        }
    }

}
