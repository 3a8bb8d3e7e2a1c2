/*
 * Up-arrow tool item handler: each selection moves the owning FindBar to the previous match,
 * wrapping from the first match to the last.
 */
package app.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FindPreviousListener extends SelectionAdapter {
        final FindBar owner;

        FindPreviousListener(final FindBar owner) {
                        this.owner = owner;
        }

        @Override
        public void widgetSelected(final SelectionEvent e) {
                owner.findPrevious();
        }
}
