package t3.comparison.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.TabArea;

/**
 * Choosing a results tab makes the results folder the area the tab navigation acts on.
 */
class ResultTabSelectionListener extends SelectionAdapter {

    final ComparisonResultsTab tab;


    ResultTabSelectionListener(ComparisonResultsTab tab) {
        this.tab = tab;
    }


    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.currentTabLevel = TabArea.RESULTS_TAB;
    }

}
