package t3.dataman.privileges;

import org.eclipse.swt.SWT;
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
        // SWT.DEL matches the Remove Privilege menu accelerator and SWT.CR is the Edit
        // accelerator. Each action runs only while its button is enabled.
        if (e.keyCode == SWT.DEL) {
            if (view.removeButton.isEnabled()) {
                view.removePrivilege();
            }
        }
        else if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
            if (view.editButton.isEnabled()) {
                view.editPrivilege();
            }
        }
    }

}
