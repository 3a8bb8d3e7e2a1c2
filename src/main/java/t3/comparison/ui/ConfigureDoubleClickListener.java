/*
 * Opens the configuration for the selection on double-click, and, unlike the button handler, does
 * not call prepareForAction first.
 */
package t3.comparison.ui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class ConfigureDoubleClickListener extends MouseAdapter
{
    final ComparisonPanel panel;

    ConfigureDoubleClickListener( ComparisonPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public void mouseDoubleClick(MouseEvent event)
    {
        panel.configureSelected();
    }
}
