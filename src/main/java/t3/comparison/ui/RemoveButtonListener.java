/*
 * Remove button handler: it lets the panel prepare for an action, then removes the selected
 * comparison entries from the list.
 */
package t3.comparison.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveButtonListener extends SelectionAdapter
{
    final ComparisonPanel panel;

    RemoveButtonListener( ComparisonPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        panel.prepareForAction();
        panel.removeSelected();
    }
}
