package t3.utils.transfer.pipeline.output;

import com.mongodb.DBObject;

/**
 * Where a transfer writes its documents.
 */
public interface OutputDestination {

    void open() throws Exception;

    void write(DBObject document) throws Exception;

    void close() throws Exception;
}
