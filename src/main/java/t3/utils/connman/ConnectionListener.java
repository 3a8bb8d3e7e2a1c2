package t3.utils.connman;

/**
 * Told when a connection closes.
 */
@FunctionalInterface
public interface ConnectionListener {

    void connectionClosed(Connection connection);
}
