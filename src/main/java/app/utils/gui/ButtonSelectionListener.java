/*
 * Copies the check box state into its OptionButton through setSelected on each click, which also
 * leaves the flag false when the button is disabled.
 */
package app.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ButtonSelectionListener extends SelectionAdapter {

    final OptionButton owner;

    ButtonSelectionListener(OptionButton owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.setSelected(owner.button.getSelection());
    }

}
