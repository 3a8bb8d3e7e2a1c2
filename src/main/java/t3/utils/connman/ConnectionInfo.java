package t3.utils.connman;

/**
 * What a connection shows about itself: its name, server address and user.
 */
public class ConnectionInfo {

    private final ConnectionEntry entry;

    ConnectionInfo(ConnectionEntry entry) {
        this.entry = entry;
    }

    public String getName() {
        return entry.getName();
    }

    /** "host:port" */
    public String toShortString() {
        return entry.getAddress();
    }

    public String getHostDescription() {
        return entry.getAddress();
    }

    /** The login user, or null without login. */
    public ConnectionUser getUser() {
        return entry.getUserName() == null || entry.getUserName().isEmpty() ? null : new ConnectionUser(entry.getUserName());
    }

    @Override
    public String toString() {
        return entry.getDisplayName(true);
    }
}
