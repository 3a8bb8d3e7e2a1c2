/*
 * When the tab is disposed, removes its connection listener from the current source connection, if
 * any, so that connection stops notifying the disposed tab.
 */
package t3.utils.export.importui;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

class TabDisposeListener implements DisposeListener {
    TabDisposeListener(CollectionImportTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetDisposed(DisposeEvent e) {
        if (this.tab.getSourceConnection() != null) this.tab.getSourceConnection().removeListener(this.tab.connectionListener);
    }

    final CollectionImportTab tab;
}
