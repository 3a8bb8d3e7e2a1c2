package t3.utils.document;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bson.BSONObject;

/**
 * The fields of a set of documents, in the order first seen, and how many documents were scanned.
 */
public class Schema
{
    private final Map<String, SchemaField> fields = new LinkedHashMap<>();
    /** The document itself, parent of the top-level fields (it has the empty path). */
    private final SchemaField root = new SchemaField(null, "", FieldType.OBJECT);
    private int scannedCount;

    public synchronized void add(Object a_document)
    {
        addFields(root, "", a_document);
        scannedCount++;
    }

    private void addFields(SchemaField a_parent, String a_prefix, Object a_document)
    {
        Map map = a_document instanceof BSONObject ? ((BSONObject) a_document).toMap() : (Map) a_document;
        for (Object key : map.keySet())
        {
            Object value = map.get(key);
            FieldType type = FieldType.of(value);
            String path = a_prefix + key;
            SchemaField field = fields.computeIfAbsent(path, p -> new SchemaField(a_parent, String.valueOf(key), type));
            field.offerType(type);
            if (type == FieldType.OBJECT)
            {
                addFields(field, path + ".", value);
            }
        }
    }

    /**
     * @param a_includeObjects Whether fields holding sub-documents are listed beside their own fields.
     */
    public synchronized List getFields(boolean a_includeObjects)
    {
        List<SchemaField> result = new ArrayList<>();
        for (SchemaField field : fields.values())
        {
            if (a_includeObjects || field.getType() != FieldType.OBJECT)
            {
                result.add(field);
            }
        }
        return result;
    }

    public synchronized int getScannedCount()
    {
        return scannedCount;
    }
}
