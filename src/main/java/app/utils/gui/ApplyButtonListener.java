/*
 * Sends the owning PathChooser's current path to the confirm callback when the apply tool item is
 * selected, without rereading the text box.
 */
package app.utils.gui;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ApplyButtonListener extends SelectionAdapter {

    final Consumer onApply;

    final PathChooser owner;

    ApplyButtonListener(PathChooser owner, Consumer onApply) {
        this.owner = owner;
        this.onApply = onApply;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.onApply.accept(this.owner.path);
    }

}
