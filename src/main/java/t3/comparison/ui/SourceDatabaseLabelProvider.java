/*
 * Column label provider that shows each row's source database name; every element must be a
 * ComparisonEntry, or the cast fails.
 */
package t3.comparison.ui;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.comparison.ui.model.ComparisonEntry;

class SourceDatabaseLabelProvider extends ColumnLabelProvider
{
    final ComparisonPanel panel;

    SourceDatabaseLabelProvider( ComparisonPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public String getText(Object obj)
    {
        return ( (ComparisonEntry) obj).getSource().getDatabaseName();
    }
}
