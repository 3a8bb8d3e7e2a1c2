package app.utils;

import t3.utils.query.source.QuerySpec;

/**
 * Where shown documents come from: a query on a database's collection.
 */
public class QuerySource
{
    private final QuerySpec query;

    public QuerySource(QuerySpec query)
    {
        this.query = query;
    }

    public String getDatabase()
    {
        return query.getDatabase();
    }

    public String getCollection()
    {
        return query.getCollectionName();
    }

    public QuerySpec getQuery()
    {
        return query;
    }
}
