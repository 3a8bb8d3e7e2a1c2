/*
 * Column label provider that renders the same single character, U+2192 (a right-pointing arrow),
 * for every row, whatever the element is.
 */
package t3.comparison.ui;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class ArrowLabelProvider extends ColumnLabelProvider
{
    final ComparisonPanel panel;

    ArrowLabelProvider( ComparisonPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public String getText(Object element)
    {
        return "\u2192";
    }
}
