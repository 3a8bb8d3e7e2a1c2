package t3.utils.connman;

/**
 * Sent when a connection opens or closes, or when the saved or recent connections change.
 */
public class ConnectionsChangedEvent {
}
