/*
 * Samples the first SAMPLE_SIZE documents of a collection the first time its names are asked for.
 * Nested documents are walked into dotted paths, and the list is cached per collection name until
 * clear. With no connection or no collection name, an empty list is returned and nothing is
 * cached. Both public methods synchronize on the instance, so callers wait while a sample is being
 * read.
 */
package t3.utils.json.assist.schema;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.pmw.tinylog.Logger;

import com.mongodb.DBCursor;
import com.mongodb.DBObject;

import t3.utils.connman.ServerConnection;

/** The field names (dotted paths) found in a sample of a collection's documents, read once per collection. */
public class CollectionSchemaProvider {

    /**
     * At most this many documents are read per collection, so a field that appears only in later
     * documents is not offered.
     */
    static final int SAMPLE_SIZE = 100;

    private final ServerConnection connection;
    private final String database;
    /**
     * Per collection name, the names in first-seen order; an entry stays, even when it is empty,
     * until clear.
     */
    private final Map<String, List<String>> fields = new HashMap<>();

    /** @param connection null while a restored editor has no connection: no fields then */
    public CollectionSchemaProvider(final ServerConnection connection, final String database) {
        this.connection = connection;
        this.database = database;
    }

    public synchronized List<String> getFieldNames(final String collection) {
        if (connection == null || collection == null) {
            return new ArrayList<>();
        }
        return fields.computeIfAbsent(collection, name -> {
            // The LinkedHashSet drops repeats and keeps first-seen order, so {a:1, b:{c:2}}
            // followed by {a:3} gives a, b, b.c.
            final Set<String> names = new LinkedHashSet<>();
            try (DBCursor cursor = connection.getDB(database).getCollection(name).find().limit(SAMPLE_SIZE)) {
                while (cursor.hasNext()) {
                    addNames(cursor.next(), "", names);
                }
            } catch (final RuntimeException e) {
                // The failure is logged and whatever names were gathered before it are cached; no
                // exception reaches the caller.
                Logger.warn(e, "Cannot sample {}.{}", database, name);
            }
            return new ArrayList<>(names);
        });
    }

    private static void addNames(final DBObject document, final String prefix, final Set<String> names) {
        for (final String key : document.keySet()) {
            names.add(prefix + key);
            final Object value = document.get(key);
            // Arrays are skipped: a BasicDBList is both a DBObject and a List, so without this
            // check its indexes would become names such as tags.0.
            if (value instanceof DBObject && !(value instanceof List)) {
                addNames((DBObject) value, prefix + key + ".", names);
            }
        }
    }

    /**
     * After this, the next getFieldNames call for each collection reads a fresh sample.
     */
    public synchronized void clear() {
        fields.clear();
    }

} // CollectionSchemaProvider
