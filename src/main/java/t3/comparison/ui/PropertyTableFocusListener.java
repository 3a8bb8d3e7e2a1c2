package t3.comparison.ui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.utils.gui.TabArea;

/**
 * Marks the results folder as the area the tab navigation acts on when one of its tables gets the focus.
 */
class PropertyTableFocusListener extends FocusAdapter {

    final ComparisonResultsTab tab;


    PropertyTableFocusListener(ComparisonResultsTab tab) {
        this.tab = tab;
    }


    @Override
    public void focusGained(FocusEvent e) {
        tab.currentTabLevel = TabArea.RESULTS_TAB;
    }

}
