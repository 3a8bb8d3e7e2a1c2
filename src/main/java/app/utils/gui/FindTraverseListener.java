/*
 * Handles traversal keys in the search field. Escape hides the bar and marks the count stale for
 * the next open. Both Escape and Return have their traversal cancelled, so focus stays in the
 * field and Return still arrives as a key press for the bar's own handling.
 */
package app.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

class FindTraverseListener implements TraverseListener {
        final FindBar owner;

        FindTraverseListener(final FindBar owner) {
                        this.owner = owner;
        }
        @Override
        public void keyTraversed(final TraverseEvent e) {
                if (e.detail == SWT.TRAVERSE_ESCAPE) {
                        owner.hide();
                        owner.resetNeedsRefresh();
                        e.doit = false;
                } else if (e.detail == SWT.TRAVERSE_RETURN ) {
                        e.doit = false;
                }
        }
}
