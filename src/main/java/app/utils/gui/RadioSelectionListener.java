/*
 * Forwards the raw selection event of a RadioOption's button to its onSelect callback;
 * SelectionAdapter supplies an empty default-selection handler.
 */
package app.utils.gui;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RadioSelectionListener extends SelectionAdapter {

    final Consumer onSelect;

    final RadioOption owner;

    RadioSelectionListener(RadioOption owner, Consumer onSelect) {
        this.owner = owner;
        this.onSelect = onSelect;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.onSelect.accept(e);
    }

}
