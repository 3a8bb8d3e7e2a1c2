/*
 * Handles the browse button of a PathChooser. It asks pathSupplier for a path and, unless the
 * answer is null, writes it to the text box and the chooser's path field, focuses the box with the
 * caret at the end, and reports the path through onChange.
 */
package app.utils.gui;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class BrowseButtonListener extends SelectionAdapter {

    final Supplier pathSupplier;

    final Consumer onChange;

    final PathChooser owner;

    BrowseButtonListener(PathChooser owner, Supplier pathSupplier, Consumer onChange) {
        this.owner = owner;
        this.pathSupplier = pathSupplier;
        this.onChange = onChange;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Selections on a widget whose data is the string "exited" are ignored.
        if ("exited".equals(e.widget.getData())) {
            return;
        }
        String path = (String) this.pathSupplier.get();
        if (path != null) {
            this.owner.textBox.setText(path);
            this.owner.path = path;
            this.owner.textBox.setFocus();
            this.owner.textBox.setSelection(path.length());
            this.onChange.accept(this.owner.path);
        }
    }

}
