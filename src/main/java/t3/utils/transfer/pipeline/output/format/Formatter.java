package t3.utils.transfer.pipeline.output.format;

import com.mongodb.DBObject;

/**
 * Turns documents into text: what comes first, one piece per document, what comes last.
 */
public interface Formatter {

    default String begin() {
        return "";
    }

    String format(DBObject document);

    default String end() {
        return "";
    }

    /** The value at a dotted path of a document, or null. */
    static Object valueAt(DBObject document, String path) {
        Object value = document;
        for (String part : path.split("\\.")) {
            if (!(value instanceof DBObject) || !((DBObject) value).containsField(part)) {
                return null;
            }
            value = ((DBObject) value).get(part);
        }
        return value;
    }
}
