/*
 * Column label provider that shows each row's target collection name; every element must be a
 * ComparisonEntry, or the cast fails.
 */
package t3.comparison.ui;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.comparison.ui.model.ComparisonEntry;

class TargetCollectionLabelProvider extends ColumnLabelProvider
{
    final ComparisonPanel panel;

    TargetCollectionLabelProvider( ComparisonPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public String getText(Object obj)
    {
        return ( (ComparisonEntry) obj).getTarget().getCollectionName();
    }
}
