package t3.utils.connman;

/**
 * How a connection logs in to its server.
 */
public enum AuthenticationType {
    NONE,
    BASIC
}
