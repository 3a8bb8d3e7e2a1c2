/*
 * Handles the context menu's Configure item. It reaches the panel through the menu listener that
 * created it and configures the current selection.
 */
package t3.comparison.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConfigureMenuItemListener extends SelectionAdapter
{
    final ComparisonMenuListener menuListener;

    ConfigureMenuItemListener( ComparisonMenuListener menuListener)
    {
        this.menuListener = menuListener;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        menuListener.panel.configureSelected();
    }
}
