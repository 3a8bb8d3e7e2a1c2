package t3.utils.connman;

/**
 * The saved connection picked in {@link ConnectionManager#chooseConnection}.
 */
public class ConnectionChoice {

    private final ConnectionEntry entry;

    public ConnectionChoice(ConnectionEntry entry) {
        this.entry = entry;
    }

    public ConnectionEntry getEntry() {
        return entry;
    }
}
