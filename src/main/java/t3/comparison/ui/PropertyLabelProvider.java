/*
 * Label provider for the overview table's name column; every element must be a PropertyRow, whose
 * name becomes the cell text.
 */
package t3.comparison.ui;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.comparison.ui.model.PropertyRow;

/**
 * The name column of the overview table.
 */
class PropertyLabelProvider extends ColumnLabelProvider {

    final ComparisonResultsTab tab;


    PropertyLabelProvider(ComparisonResultsTab tab) {
        this.tab = tab;
    }


    @Override
    public String getText(Object element) {
        return ((PropertyRow) element).getName();
    }

}
