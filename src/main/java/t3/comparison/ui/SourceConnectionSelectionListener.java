package t3.comparison.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

import t3.utils.connman.ConnectionChoice;
import t3.utils.connman.ConnectionManager;
import t3.utils.widgets.WidgetUtils;

/**
 * Lets the user pick a new source connection for the panel.
 */
class SourceConnectionSelectionListener extends SelectionAdapter
{
    final Composite parentComposite;
    final ComparisonPanel panel;

    SourceConnectionSelectionListener( ComparisonPanel panel, Composite parent)
    {
        this.panel = panel;
        this.parentComposite = parent;
    }

    @Override
    public void widgetSelected( SelectionEvent event)
    {
        super.widgetSelected(event);

        panel.prepareForAction();

        ConnectionChoice selectedConnection = ConnectionManager.getInstance().chooseConnection( this.parentComposite.getShell() );
        // A null choice means the chooser was cancelled, and the current connection is kept.
        if (selectedConnection == null)
            return;
        // The old connection is released only once the new one is open, in the open callback, which
        // then changes the panel field and posts a reload of the source tree.
        panel.openSourceConnection( selectedConnection, connection ->
        {
                if (panel.sourceConnection != null)
                    ConnectionManager.getInstance().release( panel.sourceConnection );
                panel.sourceConnection = connection;
                WidgetUtils.asyncExec( panel, () -> panel.loadConnectionTree( true, connection, panel.sourceTree ) );
        });
    }
}
