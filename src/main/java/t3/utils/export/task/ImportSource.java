/*
 * An immutable reference to the collection an import reads: a saved connection id with database
 * and collection names. Instances are made only through of.
 */
package t3.utils.export.task;

import java.util.UUID;

/**
 * The collection an import reads, by saved connection id.
 */
public class ImportSource {

    /**
     * The id is resolved by ImportRunner, which fails when it is null or no longer saved.
     */
    private final UUID connectionId;
    private final String database;
    private final String collection;

    private ImportSource(UUID connectionId, String database, String collection) {
        this.connectionId = connectionId;
        this.database = database;
        this.collection = collection;
    }

    public static ImportSource of(UUID connectionId, String database, String collection) {
        return new ImportSource(connectionId, database, collection);
    }

    public UUID getConnectionId() {
        return connectionId;
    }

    public String getDatabase() {
        return database;
    }

    public String getCollection() {
        return collection;
    }
}
