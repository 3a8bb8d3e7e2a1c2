/*
 * Closes a server connection when the widget this listener is registered on is disposed, so the
 * connection lives only as long as that widget.
 */
package t3.dataman.ui;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

import t3.utils.connman.handles.ConnectionHandle;
import t3.utils.connman.ServerConnection;

class ConnectionCloseOnDispose implements DisposeListener {

    final AppWindow window;
    final ServerConnection connection;
    final ConnectionHandle handle;

    ConnectionCloseOnDispose(final AppWindow window, final ServerConnection connection, final ConnectionHandle handle) {
        this.window = window;
        this.connection = connection;
        this.handle = handle;
    }


    @Override
    public void widgetDisposed(final DisposeEvent e) {
        // The connection and its handle must both be present; if either is null, disposal leaves
        // the connection as it is.
        if (this.connection != null && this.handle != null) {
            this.connection.close();
        }
    }

}
