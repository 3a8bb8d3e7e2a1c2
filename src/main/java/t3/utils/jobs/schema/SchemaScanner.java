/*
 * Each start resets the shared flags and schema. A new named thread then opens a cursor on the
 * collection and adds documents to the schema until the cursor ends or stop is called. A full scan
 * uses an unlimited find. Otherwise, a sampleMode whose text is RANDOM uses an aggregation with
 * $sample of sampleSize, and any other mode reads the first sampleSize documents. A failure while
 * reading is logged and reported to the listener through the error flag. done is set before the
 * listener is called, and startFull relies on an earlier start for the collection.
 */
package t3.utils.jobs.schema;

import java.util.Arrays;
import java.util.Collection;

import org.pmw.tinylog.Logger;

import com.mongodb.AggregationOptions;
import com.mongodb.BasicDBObject;
import com.mongodb.Cursor;
import com.mongodb.DBCollection;

import app.utils.NamedThread;
import t3.utils.connman.ServerConnection;
import t3.utils.document.DocumentSchema;
import t3.utils.document.Schema;
import t3.utils.schema.SchemaScanListener;

/**
 * Scans the fields of a collection in the background: a sample (the first documents, or random
 * ones through $sample) or, for a full scan, every document until stopped.
 */
public class SchemaScanner {

    /**
     * Starts true, so a scanner that never ran counts as done; these fields are volatile because
     * the scan thread writes them while other threads read them.
     */
    private volatile boolean done = true;
    private volatile boolean stopped;
    private volatile Schema schema = new DocumentSchema();
    /**
     * Remembered from the last start so startFull can rescan the same collection.
     */
    private ServerConnection connection;
    private String database, collection;

    public boolean isDone() {
        return done;
    }

    public void stop() {
        stopped = true;
    }

    /** The schema of the running or last scan. */
    public Schema getSchema() {
        return schema;
    }

    public void scan(ServerConnection connection, String database, String collection, int sampleSize, SchemaScanListener listener) {
        // The FIRST mode is not RANDOM, so this reads the first sampleSize documents in find
        // order.
        start(connection, database, collection, false, listener, null, sampleSize, "FIRST");
    }

    /** Scans every document of the collection of the last start. */
    public void startFull(SchemaScanListener listener) {
        if (connection != null) {
            // Does nothing before any start; the sample size 0 and null mode go unused because
            // full is true.
            start(connection, database, collection, true, listener, null, 0, null);
        }
    }

    public void start(ServerConnection connection, String database, String collection, boolean full,
                      SchemaScanListener listener, Collection samples, int sampleSize, Object sampleMode) {
        this.connection = connection;
        this.database = database;
        this.collection = collection;
        done = false;
        stopped = false;
        // A new schema per start, so getSchema during a scan returns the partly filled one.
        schema = new DocumentSchema();
        if (samples != null) {
            // Documents passed as samples enter the schema before any from the cursor.
            samples.forEach(schema::add);
        }
        new NamedThread(() -> {
            boolean error = false;
            DBCollection coll = connection.getDB(database).getCollection(collection);
            try (Cursor cursor = full ? coll.find()
                    : "RANDOM".equals(String.valueOf(sampleMode))
                    ? coll.aggregate(Arrays.asList(new BasicDBObject("$sample", new BasicDBObject("size", sampleSize))),
                    AggregationOptions.builder().build())
                    : coll.find().limit(sampleSize)) {
                // stop ends the loop only between documents; the schema keeps what was read, and
                // the listener is still called with error false.
                while (!stopped && cursor.hasNext()) {
                    schema.add(cursor.next());
                }
            } catch (RuntimeException e) {
                Logger.warn(e, "Schema scan of {}.{} failed", database, collection);
                error = true;
            }
            // Set before the callback, so a listener calling isDone sees true.
            done = true;
            listener.schemaScanDone(schema, error);
        }, "Schema scan").start();
    }
}
