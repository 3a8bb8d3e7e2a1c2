/*
 * An immutable description of where an import writes: a saved connection id, database and
 * collection names, and the ImportMode applied to the inserted documents.
 */
package t3.utils.export.task;

import java.util.UUID;

import app.utils.export.ImportMode;

/**
 * The collection an import writes, by saved connection id, and what happens on an _id clash.
 */
public class ImportTarget {

    private final UUID connectionId;
    private final String database;
    private final String collection;
    /**
     * ImportRunner passes this mode to the collection destination and shows its long description
     * in the task.
     */
    private final ImportMode importMode;

    public ImportTarget(UUID connectionId, String database, String collection, ImportMode importMode) {
        this.connectionId = connectionId;
        this.database = database;
        this.collection = collection;
        this.importMode = importMode;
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

    public ImportMode getImportMode() {
        return importMode;
    }
}
