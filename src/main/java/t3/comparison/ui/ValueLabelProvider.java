/*
 * Label provider for the overview table's value column; every element must be a PropertyRow, whose
 * value becomes the cell text.
 */
package t3.comparison.ui;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.comparison.ui.model.PropertyRow;

/**
 * The value column of the overview table.
 */
class ValueLabelProvider extends ColumnLabelProvider {

    final ComparisonResultsTab tab;


    ValueLabelProvider(ComparisonResultsTab tab) {
        this.tab = tab;
    }


    @Override
    public String getText(Object element) {
        return ((PropertyRow) element).getValue();
    }

}
