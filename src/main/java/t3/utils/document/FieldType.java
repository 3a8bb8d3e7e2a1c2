package t3.utils.document;

/**
 * Kinds of BSON values a document field can hold.
 */
public enum FieldType
{
    OBJECT,
    ARRAY,
    STRING,
    INT32,
    INT64,
    DOUBLE,
    DECIMAL128,
    BOOLEAN,
    DATE,
    OBJECT_ID,
    REGEX,
    TIMESTAMP,
    BINARY,
    NULL,
    MIN_KEY,
    MAX_KEY,
    OTHER;

    public static FieldType of(Object a_value)
    {
        if (a_value == null) return NULL;
        if (a_value instanceof java.util.Map || a_value instanceof org.bson.BSONObject && !(a_value instanceof java.util.List)) return OBJECT;
        if (a_value instanceof java.util.List) return ARRAY;
        if (a_value instanceof String) return STRING;
        if (a_value instanceof Integer) return INT32;
        if (a_value instanceof Long) return INT64;
        if (a_value instanceof Double || a_value instanceof Float) return DOUBLE;
        if (a_value instanceof org.bson.types.Decimal128) return DECIMAL128;
        if (a_value instanceof Boolean) return BOOLEAN;
        if (a_value instanceof java.util.Date) return DATE;
        if (a_value instanceof org.bson.types.ObjectId) return OBJECT_ID;
        if (a_value instanceof java.util.regex.Pattern) return REGEX;
        if (a_value instanceof org.bson.types.BSONTimestamp) return TIMESTAMP;
        if (a_value instanceof org.bson.types.Binary || a_value instanceof byte[] || a_value instanceof java.util.UUID) return BINARY;
        if (a_value instanceof org.bson.types.MinKey) return MIN_KEY;
        if (a_value instanceof org.bson.types.MaxKey) return MAX_KEY;
        return OTHER;
    }
}
