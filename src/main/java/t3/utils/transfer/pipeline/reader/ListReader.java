/*
 * Serves the documents of an in-memory list in order. DBObject elements are returned as they are,
 * and any other element is cast to a Map and wrapped in a BasicDBObject.
 */
package t3.utils.transfer.pipeline.reader;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

/**
 * Reads documents held in a list (DBObjects or maps).
 */
public class ListReader implements DocumentReader {

    private final Iterator iterator;

    public ListReader(List documents) {
        this.iterator = documents.iterator();
    }

    @Override
    public DBObject next() {
        if (!iterator.hasNext()) {
            return null;
        }
        Object document = iterator.next();
        // An element that is neither a DBObject nor a Map throws ClassCastException here.
        return document instanceof DBObject ? (DBObject) document : new BasicDBObject((Map) document);
    }
}
