package t3.dataman.privileges;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Defines the listener that is notified whenever a key is pressed in the privileges view.
 */
class PrivilegeKeyListener extends KeyAdapter {

    /** Member variable containing the associated privilege view */
    final PrivilegeView view;


    /**
     * Initializes this object with the specified privilege view.
     *
     * @param view The associated privilege view
     */
    PrivilegeKeyListener(PrivilegeView view) {
        this.view = view;
    }


    @Override
    public void keyPressed(KeyEvent e) {
        // 127 matches the Remove Privilege menu accelerator and 13 equals SWT.CR, the Edit
        // accelerator. Each action runs only while its button is enabled.
        if (e.keyCode == 127) {
            if (view.removeButton.isEnabled()) {
                view.removePrivilege();
            }
        }
        else if (e.keyCode == 13 || e.keyCode == 16777296) {
            if (view.editButton.isEnabled()) {
                view.editPrivilege();
            }
        }
    }

}
