package t3.utils.connman;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import com.mongodb.CommandResult;
import com.mongodb.DB;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientOptions;
import com.mongodb.ServerAddress;

/**
 * An open connection to one MongoDB server, made from a saved {@link ConnectionEntry} over the
 * legacy driver. The program calls it by three names: ServerConnection, {@link Connection} and
 * {@link MongoConnection}; the manager makes every connection as a MongoConnection so it fits
 * each of them.
 */
public abstract class ServerConnection {

    private final ConnectionEntry entry;
    private final List<ConnectionListener> listeners = new CopyOnWriteArrayList<>();
    private MongoClient client;
    private String version = "0";
    private volatile boolean closed;

    protected ServerConnection(ConnectionEntry entry) {
        this.entry = entry;
    }

    /**
     * Connects and asks the server for its version. A server that does not answer makes this
     * throw after a few seconds.
     */
    void open() {
        final MongoClientOptions options = MongoClientOptions.builder()
                .serverSelectionTimeout(5000).connectTimeout(5000).build();
        final ServerAddress address = new ServerAddress(entry.getHost(), entry.getPort());
        client = new MongoClient(address, options);
        try {
            final CommandResult info = client.getDB("admin").command("buildinfo");
            if (info.getString("version") != null) {
                version = info.getString("version");
            }
        } catch (RuntimeException e) {
            client.close();
            throw e;
        }
        Logger.info("Connected to {} (server {})", entry.getAddress(), version);
    }

    public ConnectionEntry getEntry() {
        return entry;
    }

    public ConnectionEntry getConnectionSettings() {
        return entry;
    }

    public UUID getConfigId() {
        return entry.getId();
    }

    public String getName() {
        return entry.getName();
    }

    public String getDisplayName() {
        return entry.getDisplayName(true);
    }

    public ConnectionInfo getConnectionInfo() {
        return new ConnectionInfo(entry);
    }

    public ConnectionInfo getServerInfo() {
        return getConnectionInfo();
    }

    public ConnectionInfo getServerAddress() {
        return getConnectionInfo();
    }

    public ConnectionUser getUser() {
        return getConnectionInfo().getUser();
    }

    public MongoClient getClient() {
        return client;
    }

    public DB getDB(String database) {
        return client.getDB(database);
    }

    public boolean isVersionAtLeast(int major, int minor) {
        final String[] parts = version.split("\\.");
        try {
            final int serverMajor = Integer.parseInt(parts[0]);
            final int serverMinor = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
            return serverMajor > major || (serverMajor == major && serverMinor >= minor);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public List<String> getDatabaseNames() {
        final List<String> names = new ArrayList<>();
        client.listDatabaseNames().into(names);
        Collections.sort(names);
        return names;
    }

    /** The collections of a database, without its views, sorted by name. */
    public List<String> getCollectionNames(String database) {
        return listCollections(database, false);
    }

    /** The views of a database, sorted by name. */
    public List<String> getViewNames(String database) {
        return listCollections(database, true);
    }

    private List<String> listCollections(String database, boolean views) {
        final List<String> names = new ArrayList<>();
        for (Document collection : client.getDatabase(database).listCollections()) {
            if ("view".equals(collection.getString("type")) == views) {
                names.add(collection.getString("name"));
            }
        }
        Collections.sort(names);
        return names;
    }

    /** The view of that name in the database, or null if there is none. */
    public ViewNode findViewNode(String database, String name) {
        return getViewNames(database).contains(name) ? new ViewNode(this, database, name) : null;
    }

    public void addListener(ConnectionListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ConnectionListener listener) {
        listeners.remove(listener);
    }

    /** Closes the connection and tells the listeners; a second call does nothing. */
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        if (client != null) {
            client.close();
        }
        for (ConnectionListener listener : listeners) {
            listener.connectionClosed((Connection) this);
        }
    }

    @Override
    public String toString() {
        return getDisplayName();
    }
}
