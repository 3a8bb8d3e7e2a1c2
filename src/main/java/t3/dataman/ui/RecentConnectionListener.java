/*
 * Handles a click on one entry of the recent-connections drop-down. It first records the use with
 * the usage tracker, then asks the window's connection controller to connect to that entry.
 */
package t3.dataman.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.connman.ConnectionSource;
import t3.utils.tracking.UsageTracker;

class RecentConnectionListener extends SelectionAdapter {

    final t3.utils.connman.ConnectionEntry connection;
    final RecentConnectionsListener parent;

    RecentConnectionListener(final RecentConnectionsListener parent, final t3.utils.connman.ConnectionEntry connection) {
        this.parent = parent;
        this.connection = connection;
    }


    @Override
    public void widgetSelected(final SelectionEvent e) {
        UsageTracker.INSTANCE.logOpenedConnectionFromToolbarDropDown();
        // The window is reached through the parent listener. The callback is bound to the window's
        // shell, and RECENT_CONNECTION tells the controller where the request came from.
        this.parent.window.connectionController.connect(this.connection, new t3.utils.connman.ShellConnectionCallback(this.parent.window.getShell()), ConnectionSource.RECENT_CONNECTION);
    }

}
