/*
 * Rebuilds the comparison list's context menu each time it is shown, so each item's enabled state
 * matches the current selection. Each item's listener gets back to the panel through this
 * listener's panel field.
 */
package t3.comparison.ui;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.MenuItem;

import t3.comparison.ui.model.ComparisonEntry;
import app.utils.gui.ActionMenuItem;

class ComparisonMenuListener extends MenuAdapter
{
    final ComparisonPanel panel;

    ComparisonMenuListener( ComparisonPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public void menuShown(MenuEvent event)
    {
        super.menuShown(event);
        // Old items are disposed first; without this, every showing would add another
        // Configure/Remove pair.
        for ( MenuItem oldItem : panel.comparisonMenu.getItems())
            oldItem.dispose();
        IStructuredSelection selection = panel.comparisonViewer.getStructuredSelection();

        ComparisonEntry comparison = null;
        if (!selection.isEmpty())
            comparison = (ComparisonEntry)(selection.getFirstElement());

        MenuItem item = new ActionMenuItem( panel.comparisonMenu, SWT.NONE);
        item.setText( "&Configure...");
        // Configure is enabled only when there is a first selected entry and that entry reports
        // itself configurable. Remove needs only a non-empty selection.
        item.setEnabled( (comparison != null) && ( comparison.isConfigurable() ));

        item.addSelectionListener( new ConfigureMenuItemListener( this));

        item = new ActionMenuItem( panel.comparisonMenu, SWT.NONE);
        item.setText( "&Remove from comparison list");
        item.setEnabled( !panel.comparisonViewer.getSelection().isEmpty() );

        item.addSelectionListener( new RemoveMenuItemListener( this));
    }
}
