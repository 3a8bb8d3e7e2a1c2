/*
 * Key listener on the search field that passes each still-allowed key press to FindBar.handleKey,
 * cancelling its default processing when the bar consumed it.
 */
package app.utils.gui;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class FindKeyListener extends KeyAdapter {
        final FindBar owner;

        FindKeyListener(final FindBar owner) {
                        this.owner = owner;
        }
        @Override
        public void keyPressed(final KeyEvent e) {
                // An event already vetoed by an earlier listener is not handled again.
                if (!e.doit) {
                        return;
                }
                e.doit = !owner.handleKey(e.keyCode, e.stateMask);
        }
}
