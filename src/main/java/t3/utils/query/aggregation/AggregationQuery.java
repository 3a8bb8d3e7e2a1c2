package t3.utils.query.aggregation;

import java.util.ArrayList;
import java.util.List;

import com.mongodb.AggregationOptions;
import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import t3.utils.connman.ServerConnection;

/** An aggregate call on a collection: its pipeline of {operator: specification} stages and its options. */
public class AggregationQuery {

    private final String database;
    private final String collection;
    private String name;
    private ServerConnection connection;
    private AggregationOptions options;
    private final List<DBObject> pipeline = new ArrayList<>();

    private AggregationQuery(final String database, final String collection) {
        this.database = database;
        this.collection = collection;
    }

    public static AggregationQuery create(final String database, final String collection) {
        return new AggregationQuery(database, collection);
    }

    public String getDatabase() {
        return database;
    }

    public String getCollection() {
        return collection;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public ServerConnection getConnection() {
        return connection;
    }

    public void setConnection(final ServerConnection connection) {
        this.connection = connection;
    }

    public AggregationOptions getOptions() {
        return options;
    }

    public void setOptions(final AggregationOptions options) {
        this.options = options;
    }

    public void addStage(final String operator, final Object specification) {
        pipeline.add(new BasicDBObject(operator, specification));
    }

    public List<DBObject> getPipeline() {
        return pipeline;
    }

} // AggregationQuery
