package t3.utils.query.source;

import t3.utils.connman.ServerConnection;

public final class QuerySources
{
    private QuerySources()
    {
    }

    /**
     * @return A find of every document of the collection.
     */
    public static QuerySpec forCollection(ServerConnection a_connection, String a_database, String a_collection)
    {
        return QuerySpec.forCollection(a_connection, a_database, a_collection);
    }
}
