/*
 * Writes transfer documents into a MongoDB collection. open must run before write: it looks up the
 * collection and, for DROP_EXISTING_COLLECTION, drops it first. write then stores each document as
 * the import mode decides, and close has nothing to release.
 */
package t3.utils.transfer.pipeline.output;

import org.bson.types.ObjectId;

import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.mongodb.DuplicateKeyException;

import app.utils.export.ImportMode;
import t3.utils.connman.Connection;

/**
 * Inserts the documents into a collection; the mode says what happens when an _id is already
 * there.
 */
public class CollectionDestination implements OutputDestination {

    private final Connection connection;
    private final String database;
    private final String collectionName;
    private final ImportMode mode;
    /**
     * Null until open sets it.
     */
    private DBCollection collection;

    public CollectionDestination(Connection connection, String database, String collectionName, ImportMode mode,
                                 boolean includeSubcollections) {
        this.connection = connection;
        this.database = database;
        this.collectionName = collectionName;
        this.mode = mode;
    }

    @Override
    public void open() {
        collection = connection.getDB(database).getCollection(collectionName);
        if (mode == ImportMode.DROP_EXISTING_COLLECTION) {
            collection.drop();
        }
    }

    @Override
    public void write(DBObject document) {
        // The source _id is replaced, so this mode never reuses it.
        if (mode == ImportMode.ALWAYS_INSERT_WITH_NEW_ID) {
            document.put("_id", new ObjectId());
        }
        // save replaces the stored document with the same _id, or inserts it when there is none.
        if (mode == ImportMode.OVERWRITE_EXISTING) {
            collection.save(document);
            return;
        }
        try {
            collection.insert(document);
        } catch (DuplicateKeyException e) {
            if (mode == ImportMode.INSERT_WITH_NEW_ID_ON_CLASH) {
                document.put("_id", new ObjectId());
                collection.insert(document);
            } else if (mode != ImportMode.SKIP) {
                throw e;
            }
        }
    }

    @Override
    public void close() {
    }
}
