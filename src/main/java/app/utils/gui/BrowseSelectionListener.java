/*
 * Handles the browse button of a PathField: a non-null path from pathSupplier replaces the text
 * box content, which then gets focus with the caret after its last character.
 */
package app.utils.gui;

import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class BrowseSelectionListener extends SelectionAdapter {

    final Supplier pathSupplier;

    final PathField owner;

    BrowseSelectionListener(PathField owner, Supplier pathSupplier) {
        this.owner = owner;
        this.pathSupplier = pathSupplier;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Nothing happens when the widget's data is the string "exited".
        if ("exited".equals(e.widget.getData())) {
            return;
        }
        String path = (String) this.pathSupplier.get();
        if (path != null) {
            this.owner.textBox.setText(path);
            this.owner.textBox.setFocus();
            this.owner.textBox.setSelection(path.length());
        }
    }

}
