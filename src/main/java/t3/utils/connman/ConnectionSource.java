package t3.utils.connman;

/**
 * Where the user started a connection from.
 */
public enum ConnectionSource {
    CONNECTION_MANAGER,
    RECENT_CONNECTION,
    WELCOME_PAGE
}
