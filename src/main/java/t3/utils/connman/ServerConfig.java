package t3.utils.connman;

/**
 * The server settings an export runs against when it has no open connection.
 */
public class ServerConfig {

    private final ConnectionEntry entry;

    public ServerConfig(ConnectionEntry entry) {
        this.entry = entry;
    }

    public ConnectionEntry getEntry() {
        return entry;
    }
}
