/*
 * Enables a TextOption's text box while its check box is selected and disables it otherwise,
 * updating on each selection of the check box.
 */
package app.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TextOptionSelectionListener extends SelectionAdapter {

    final TextOption owner;

    TextOptionSelectionListener(TextOption owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.textBox.setEnabled(owner.button.getSelection());
    }

}
