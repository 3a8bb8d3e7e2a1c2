package t3.utils.query.source;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;

import t3.utils.connman.ServerConnection;
import t3.utils.errors.QueryException;
import t3.utils.json.shell.parser.ShellJsonParser;
import t3.utils.parse.JsonParseException;

/**
 * A find on one collection: filter, projection, sort, skip and limit (0 = no limit).
 */
public class QuerySpec
{
    private final ServerConnection connection;
    private final String database;
    private final String collection;
    private DBObject query = new BasicDBObject();
    private String queryText = "";
    private DBObject projection;
    private DBObject sort;
    private int skip;
    private int limit;

    private QuerySpec(ServerConnection a_connection, String a_database, String a_collection)
    {
        connection = a_connection;
        database = a_database;
        collection = a_collection;
    }

    public static QuerySpec forCollection(ServerConnection a_connection, String a_database, String a_collection)
    {
        return new QuerySpec(a_connection, a_database, a_collection);
    }

    /**
     * @param a_queryString The filter as shell JSON; empty means all documents.
     * @param a_queryText   The filter as the user typed it.
     */
    public QuerySpec withQuery(String a_queryString, String a_queryText) throws QueryException
    {
        query = parse("query", a_queryString);
        queryText = a_queryText;
        return this;
    }

    public QuerySpec withProjection(String a_projection) throws QueryException
    {
        projection = parse("projection", a_projection);
        return this;
    }

    public QuerySpec withSort(String a_sort) throws QueryException
    {
        sort = parse("sort", a_sort);
        return this;
    }

    public QuerySpec withSkip(int a_skip)
    {
        skip = a_skip;
        return this;
    }

    public QuerySpec withLimit(int a_limit)
    {
        limit = a_limit;
        return this;
    }

    private static DBObject parse(String a_what, String a_json) throws QueryException
    {
        if (a_json == null || a_json.trim().isEmpty())
        {
            return new BasicDBObject();
        }
        try
        {
            return new ShellJsonParser().parse(a_json);
        }
        catch (JsonParseException ex)
        {
            throw new QueryException("Invalid " + a_what + ": " + ex.getMessage() + " at line " + ex.getLine()
                                     + ", col " + ex.getColumn(), ex);
        }
    }

    public DBCollection getCollection()
    {
        return connection.getDB(database).getCollection(collection);
    }

    /**
     * Runs the find on the server.
     */
    public DBCursor find()
    {
        DBCursor cursor = getCollection().find(query, projection == null || projection.keySet().isEmpty() ? null : projection);
        if (sort != null && !sort.keySet().isEmpty())
        {
            cursor.sort(sort);
        }
        return cursor.skip(skip).limit(limit);
    }

    public long count()
    {
        return getCollection().count(query);
    }

    public ServerConnection getConnection()
    {
        return connection;
    }

    public String getDatabase()
    {
        return database;
    }

    public String getCollectionName()
    {
        return collection;
    }

    public DBObject getQuery()
    {
        return query;
    }

    public DBObject getProjection()
    {
        return projection;
    }

    public DBObject getSort()
    {
        return sort;
    }

    public int getSkip()
    {
        return skip;
    }

    public int getLimit()
    {
        return limit;
    }
}
