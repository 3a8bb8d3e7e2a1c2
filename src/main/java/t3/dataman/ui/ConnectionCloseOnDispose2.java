package t3.dataman.ui;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

import t3.utils.connman.handles.ConnectionHandle;
import t3.utils.connman.ServerConnection;

class ConnectionCloseOnDispose2 implements DisposeListener {

    final AppWindow window;
    final ServerConnection connection;
    final ConnectionHandle handle;

    ConnectionCloseOnDispose2(final AppWindow window, final ServerConnection connection, final ConnectionHandle handle) {
        this.window = window;
        this.connection = connection;
        this.handle = handle;
    }


    @Override
    public void widgetDisposed(final DisposeEvent e) {
        // Same rule as ConnectionCloseOnDispose: close on dispose only when both the connection
        // and the handle are non-null.
        if (this.connection != null && this.handle != null) {
            this.connection.close();
        }
    }

}
