package t3.utils.jobs.export.source;

import t3.utils.connman.ServerConnection;
import t3.utils.query.source.QuerySpec;
import t3.utils.transfer.pipeline.reader.QueryReader;

/** QueryReader under the name the SQL export tab uses, which gives the two flags the other way round. */
public class CollectionSource extends QueryReader {

    public CollectionSource(ServerConnection connection, QuerySpec query, boolean includeIds, boolean sampleOnly) {
        super(connection, query, sampleOnly, includeIds);
    }
}
