/*
 * Multiple-matches view for a results tab, built on the source and target connections; focus on
 * its table makes the owner tab's results folder the navigation area.
 */
package t3.comparison.ui;

import org.eclipse.swt.widgets.Composite;

import t3.comparison.ui.views.MultipleMatchesView;
import t3.utils.connman.MongoConnection;

/**
 * The Multiple Matches page of a results tab.
 */
class MultipleMatchesTab extends MultipleMatchesView {

    MultipleMatchesTab(ComparisonResultsTab tab, MongoConnection source, MongoConnection target, Composite parent,
                       ComparisonResultsTab owner) {
        super(parent, source, target);
        table.addFocusListener(new PropertyTableFocusListener(owner));
    }

}
