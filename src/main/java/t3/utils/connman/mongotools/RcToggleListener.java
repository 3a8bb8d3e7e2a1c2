/*
 * Keeps the mongorc.js path field and browse button of an IntelliShellPanel enabled exactly when
 * the checkbox is ticked. It reads the checkbox state again on every selection event.
 */
package t3.utils.connman.mongotools;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RcToggleListener extends SelectionAdapter {

    final IntelliShellPanel owner;

    RcToggleListener(IntelliShellPanel owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent se) {
        final boolean selected = owner.useRcCheckBox.getSelection();
        owner.rcPathText.setEnabled(selected);
        owner.rcToolBar.setEnabled(selected);
    }
}
