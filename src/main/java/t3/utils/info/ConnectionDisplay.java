package t3.utils.info;

import t3.dataman.ui.ViewFactory;
import t3.utils.connman.ConnectionUser;
import t3.utils.connman.ServerConnection;

/**
 * The connection details of a collection (server, user, database, collection), shown in a
 * connection-details strip.
 */
public class ConnectionDisplay {

    private final ServerConnection connection;
    private final String database;
    private final String collection;

    public ConnectionDisplay(ServerConnection connection, String database, String collection) {
        this.connection = connection;
        this.database = database;
        this.collection = collection;
    }

    /** Fills the strip with these details. */
    public void attach(ViewFactory panel) {
        final ConnectionUser user = connection.getUser();
        panel.setHost(connection.getConnectionInfo().getHostDescription());
        panel.setUser(user == null ? "" : user.getName());
        panel.setDatabase(database);
        panel.setCollection(collection == null ? "" : collection);
        panel.layout(true, true);
    }
}
