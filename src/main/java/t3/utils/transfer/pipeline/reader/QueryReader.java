package t3.utils.transfer.pipeline.reader;

import com.mongodb.DBCursor;
import com.mongodb.DBObject;

import t3.utils.connman.ServerConnection;
import t3.utils.query.source.LiveQuerySource;
import t3.utils.query.source.QuerySpec;

/**
 * Reads the result of a find on a collection, given as a query description or as the live query
 * of a documents view. Without includeIds the _id field is left out; sampleOnly reads only the
 * first 100 documents.
 */
public class QueryReader implements DocumentReader {

    private final DBCursor cursor;
    private final boolean includeIds;

    public QueryReader(ServerConnection connection, QuerySpec query, boolean sampleOnly, boolean includeIds) {
        this(query.find(), sampleOnly, includeIds);
    }

    public QueryReader(ServerConnection connection, LiveQuerySource query, boolean sampleOnly, boolean includeIds) {
        this(query.getQuery().find(), sampleOnly, includeIds);
    }

    private QueryReader(DBCursor cursor, boolean sampleOnly, boolean includeIds) {
        this.cursor = sampleOnly && cursor.getLimit() == 0 ? cursor.limit(100) : cursor;
        this.includeIds = includeIds;
    }

    /** Keeps the cursor open on the server while the export reads it slowly. */
    public void setNoCursorTimeout(boolean noCursorTimeout) {
        cursor.noCursorTimeout(noCursorTimeout);
    }

    @Override
    public DBObject next() {
        if (!cursor.hasNext()) {
            return null;
        }
        DBObject document = cursor.next();
        if (!includeIds) {
            document.removeField("_id");
        }
        return document;
    }

    @Override
    public void close() {
        cursor.close();
    }
}
