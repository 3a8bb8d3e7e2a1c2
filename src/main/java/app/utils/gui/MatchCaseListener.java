/*
 * Runs the search again when Match Case toggles. The reset forces a recount under the new setting,
 * and SWT.NONE stops findMatch from stepping, so match 0 is selected.
 */
package app.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MatchCaseListener extends SelectionAdapter {
        final FindBar owner;

        MatchCaseListener(final FindBar owner) {
                        this.owner= owner;
        }
        @Override
        public void widgetSelected(final SelectionEvent e) {
                owner.resetNeedsRefresh();
                owner.findMatch(owner.searchText.getText(), SWT.NONE, owner.caseButton.getSelection());
        }
}
