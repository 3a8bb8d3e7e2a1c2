/*
 * Classifies a Java value from the MongoDB driver into one BSON type kind by testing its class in
 * a fixed order; the first match wins and anything unmatched is OTHER.
 */
package t3.utils.document;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import org.bson.BSONObject;
import org.bson.types.BSONTimestamp;
import org.bson.types.Binary;
import org.bson.types.Decimal128;
import org.bson.types.MaxKey;
import org.bson.types.MinKey;
import org.bson.types.ObjectId;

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
        // Null is tested first, so the instanceof checks below never see it.
        if (a_value == null) return NULL;
        // A BSONObject that is also a List is kept out of OBJECT here so that it reaches the ARRAY
        // test next.
        if (a_value instanceof Map || a_value instanceof BSONObject && !(a_value instanceof List)) return OBJECT;
        if (a_value instanceof List) return ARRAY;
        if (a_value instanceof String) return STRING;
        if (a_value instanceof Integer) return INT32;
        if (a_value instanceof Long) return INT64;
        // A Float is also reported as DOUBLE.
        if (a_value instanceof Double || a_value instanceof Float) return DOUBLE;
        if (a_value instanceof Decimal128) return DECIMAL128;
        if (a_value instanceof Boolean) return BOOLEAN;
        if (a_value instanceof Date) return DATE;
        if (a_value instanceof ObjectId) return OBJECT_ID;
        if (a_value instanceof Pattern) return REGEX;
        if (a_value instanceof BSONTimestamp) return TIMESTAMP;
        // Raw byte arrays and UUIDs count as BINARY together with Binary.
        if (a_value instanceof Binary || a_value instanceof byte[] || a_value instanceof UUID) return BINARY;
        if (a_value instanceof MinKey) return MIN_KEY;
        if (a_value instanceof MaxKey) return MAX_KEY;
        // For example, a Character reaches this point.
        return OTHER;
    }
}
