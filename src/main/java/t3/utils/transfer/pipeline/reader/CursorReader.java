/*
 * Adapts a driver Cursor to DocumentReader: next returns null once the cursor has no more
 * documents, and close closes the cursor.
 */
package t3.utils.transfer.pipeline.reader;

import com.mongodb.Cursor;
import com.mongodb.DBObject;

/**
 * Drains a driver cursor.
 */
public class CursorReader implements DocumentReader {

    private final Cursor cursor;

    public CursorReader(Cursor cursor) {
        this.cursor = cursor;
    }

    @Override
    public DBObject next() {
        return cursor.hasNext() ? cursor.next() : null;
    }

    @Override
    public void close() {
        cursor.close();
    }
}
