/*
 * Runs the search again on each edit of the field. The reset forces a recount for the new term,
 * and because a refresh does not step, the search lands on match 0.
 */
package app.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class FindTextModifyListener implements ModifyListener {
        final FindBar owner;

        FindTextModifyListener(final FindBar owner) {
                        this.owner = owner;
        }
        @Override
        public void modifyText(final ModifyEvent modifyEvent) {
                owner.resetNeedsRefresh();
                owner.findMatch(owner.searchText.getText(), SWT.DOWN, owner.caseButton.getSelection());
        }
}
