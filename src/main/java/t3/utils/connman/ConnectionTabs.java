package t3.utils.connman;

/**
 * The tab folder that holds the tabs of a connection, as a documents panel knows it.
 */
public interface ConnectionTabs {
}
