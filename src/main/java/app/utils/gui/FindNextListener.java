/*
 * Down-arrow tool item handler: each selection moves the owning FindBar to the next match,
 * wrapping from the last match to the first.
 */
package app.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FindNextListener extends SelectionAdapter {
        final FindBar owner;

        FindNextListener(final FindBar owner) {
                        this.owner = owner;
        }

        @Override
        public void widgetSelected(final SelectionEvent e) {
                owner.findNext();
        }
}
