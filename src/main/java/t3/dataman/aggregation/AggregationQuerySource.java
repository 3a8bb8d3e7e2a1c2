/*
 * Supplies a fresh cursor on each get() by running the query's pipeline, with the query's options,
 * against its database and collection. Every call runs the aggregation on the server again.
 */
package t3.dataman.aggregation;

import java.util.LinkedList;
import java.util.List;
import java.util.function.Supplier;

import com.mongodb.BasicDBObject;
import com.mongodb.Cursor;
import com.mongodb.DBObject;

import t3.utils.connman.ServerConnection;
import t3.utils.query.aggregation.AggregationQuery;

/** Runs an aggregation again, e.g. to export all its results. */
class AggregationQuerySource implements Supplier<Cursor> {

    final ServerConnection connection;
    final AggregationQuery query;

    AggregationQuerySource(final ServerConnection connection, final AggregationQuery query) {
        this.connection = connection;
        this.query = query;
    }

    @Override
    public Cursor get() {
        // The pipeline is copied so that the stage added below does not change the query's own
        // list.
        final List<DBObject> pipeline = new LinkedList<>(query.getPipeline());
        if (pipeline.isEmpty()) {
            // An empty pipeline becomes a single $match with an empty filter, which passes every
            // document through, so the whole collection comes back.
            pipeline.add(new BasicDBObject("$match", new BasicDBObject()));
        }
        return connection.getDB(query.getDatabase()).getCollection(query.getCollection()).aggregate(pipeline, query.getOptions());
    }

} // AggregationQuerySource
