/*
 * Differences view used inside a results tab; when its table gains focus, the tab's navigation
 * area becomes the results folder.
 */
package t3.comparison.ui;

import org.eclipse.swt.widgets.Composite;

import t3.comparison.ui.views.DifferencesView;

/**
 * The Differences page of a results tab.
 */
class DifferencesTab extends DifferencesView {

    DifferencesTab(ComparisonResultsTab tab, Composite parent, boolean showDocuments) {
        super(parent, showDocuments);
        table.addFocusListener(new PropertyTableFocusListener(tab));
    }

}
