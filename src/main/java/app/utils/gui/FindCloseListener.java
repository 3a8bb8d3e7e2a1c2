/*
 * Close-button handler that collapses the owning FindBar through hide, which calls setOpen(false,
 * false).
 */
package app.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FindCloseListener extends SelectionAdapter {
        final FindBar owner;

        FindCloseListener(final FindBar owner) {
                        this.owner = owner;
        }

        @Override
        public void widgetSelected(final SelectionEvent e) {
                owner.hide();
        }
}
