/*
 * Handles the context menu's Remove item. It reaches the panel through the menu listener that
 * created it and removes the current selection.
 */
package t3.comparison.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveMenuItemListener extends SelectionAdapter
{
    final ComparisonMenuListener menuListener;

    RemoveMenuItemListener( ComparisonMenuListener menuListener)
    {
        this.menuListener = menuListener;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        menuListener.panel.removeSelected();
    }
}
