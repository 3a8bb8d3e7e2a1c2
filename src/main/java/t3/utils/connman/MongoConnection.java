package t3.utils.connman;

/**
 * {@link ServerConnection} under the name the comparison code uses; every connection is made as
 * one of these.
 */
public class MongoConnection extends Connection {

    MongoConnection(ConnectionEntry entry) {
        super(entry);
    }
}
