package t3.utils.connman.handles;

import t3.utils.connman.ServerConnection;

/**
 * Marks a connection that a tab opened for itself and closes when it goes.
 */
public final class ConnectionHandle {

    private final ServerConnection connection;

    public ConnectionHandle(ServerConnection connection) {
        this.connection = connection;
    }

    public ServerConnection getConnection() {
        return connection;
    }
}
