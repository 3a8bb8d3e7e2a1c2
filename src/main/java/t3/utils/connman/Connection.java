package t3.utils.connman;

/**
 * {@link ServerConnection} under the name the import and export code use.
 */
public abstract class Connection extends ServerConnection {

    protected Connection(ConnectionEntry entry) {
        super(entry);
    }
}
