/*
 * Handles the results tab's Cancel button: it asks the comparison job to cancel, then disables the
 * button and shows Cancelling... in the status label.
 */
package t3.comparison.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Cancels the running comparison of the results tab.
 */
class CancelButtonListener extends SelectionAdapter {

    final ComparisonResultsTab tab;


    CancelButtonListener(ComparisonResultsTab tab) {
        this.tab = tab;
    }


    @Override
    public void widgetSelected(SelectionEvent event) {
        tab.comparisonJob.cancel();
        tab.cancelButton.setEnabled(false);
        tab.statusLabel.setText("Cancelling...");
    }

}
