/*
 * Configure button handler: it lets the panel prepare for an action, then opens the configuration
 * for the selected comparison entry.
 */
package t3.comparison.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConfigureButtonListener extends SelectionAdapter
{
    final ComparisonPanel panel;

    ConfigureButtonListener( ComparisonPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        panel.prepareForAction();
        panel.configureSelected();
    }
}
