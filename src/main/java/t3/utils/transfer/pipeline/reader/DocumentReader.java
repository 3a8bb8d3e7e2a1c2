package t3.utils.transfer.pipeline.reader;

import com.mongodb.DBObject;

/**
 * The documents of a transfer, read one at a time.
 */
public interface DocumentReader extends AutoCloseable {

    /** The next document, or null at the end. */
    DBObject next() throws Exception;

    @Override
    default void close() {
    }
}
