package t3.utils.json.shell.parser;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import org.bson.BsonUndefined;
import org.bson.types.BSONTimestamp;
import org.bson.types.Binary;
import org.bson.types.Decimal128;
import org.bson.types.MaxKey;
import org.bson.types.MinKey;
import org.bson.types.ObjectId;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import t3.utils.parse.JsonParseException;

/**
 * Reads mongo shell JSON: unquoted or quoted keys, single or double quoted strings, comments,
 * trailing commas, regex literals and the shell constructors (ObjectId, ISODate, new Date,
 * NumberLong, NumberInt, NumberDecimal, Timestamp, BinData, UUID, MinKey, MaxKey, undefined).
 */
public class ShellJsonParser
{
    private String text;
    private int pos;

    /**
     * @return The document the text holds; key order is kept.
     */
    public DBObject parse(String a_text) throws JsonParseException
    {
        text = a_text;
        pos = 0;
        skipSpace();
        if (peek() != '{')
        {
            throw error("Expected a document");
        }
        DBObject result = (DBObject) readValue();
        skipSpace();
        if (pos < text.length())
        {
            throw error("Unexpected text after the document");
        }
        return result;
    }

    private Object readValue() throws JsonParseException
    {
        skipSpace();
        char c = peek();
        if (c == '{')
        {
            return readDocument();
        }
        if (c == '[')
        {
            return readArray();
        }
        if (c == '"' || c == '\'')
        {
            return readString();
        }
        if (c == '/')
        {
            return readRegex();
        }
        if (c == '-' || c == '+' || c == '.' || Character.isDigit(c))
        {
            return readNumber();
        }
        if (isIdentifierChar(c))
        {
            return readConstant();
        }
        throw error(pos >= text.length() ? "Unexpected end of text" : "Unexpected character '" + c + "'");
    }

    private BasicDBObject readDocument() throws JsonParseException
    {
        BasicDBObject doc = new BasicDBObject();
        expect('{');
        skipSpace();
        while (peek() != '}')
        {
            String key;
            char c = peek();
            if (c == '"' || c == '\'')
            {
                key = readString();
            }
            else if (isIdentifierChar(c))
            {
                key = readIdentifier();
            }
            else
            {
                throw error("Expected a field name");
            }
            skipSpace();
            expect(':');
            doc.put(key, readValue());
            if (!readSeparator('}'))
            {
                break;
            }
        }
        expect('}');
        return doc;
    }

    private BasicDBList readArray() throws JsonParseException
    {
        BasicDBList list = new BasicDBList();
        expect('[');
        skipSpace();
        while (peek() != ']')
        {
            list.add(readValue());
            if (!readSeparator(']'))
            {
                break;
            }
        }
        expect(']');
        return list;
    }

    /**
     * Reads the comma after an element. @return false when the closing character follows instead.
     */
    private boolean readSeparator(char a_close) throws JsonParseException
    {
        skipSpace();
        if (peek() == ',')
        {
            pos++;
            skipSpace();
            return true;
        }
        if (peek() != a_close)
        {
            throw error("Expected ',' or '" + a_close + "'");
        }
        return false;
    }

    private String readString() throws JsonParseException
    {
        char quote = text.charAt(pos++);
        StringBuilder sb = new StringBuilder();
        while (true)
        {
            if (pos >= text.length())
            {
                throw error("Unterminated string");
            }
            char c = text.charAt(pos++);
            if (c == quote)
            {
                return sb.toString();
            }
            if (c != '\\')
            {
                sb.append(c);
                continue;
            }
            if (pos >= text.length())
            {
                throw error("Unterminated string");
            }
            char e = text.charAt(pos++);
            switch (e)
            {
                case 'n': sb.append('\n'); break;
                case 't': sb.append('\t'); break;
                case 'r': sb.append('\r'); break;
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'v': sb.append('\u000b'); break;
                case '0': sb.append('\0'); break;
                case 'u': sb.append((char) readHex(4)); break;
                case 'x': sb.append((char) readHex(2)); break;
                case '\n': break;
                default: sb.append(e);
            }
        }
    }

    private int readHex(int a_digits) throws JsonParseException
    {
        if (pos + a_digits > text.length())
        {
            throw error("Invalid escape sequence");
        }
        try
        {
            int value = Integer.parseInt(text.substring(pos, pos + a_digits), 16);
            pos += a_digits;
            return value;
        }
        catch (NumberFormatException ex)
        {
            throw error("Invalid escape sequence");
        }
    }

    private Pattern readRegex() throws JsonParseException
    {
        int start = pos;
        pos++;
        StringBuilder sb = new StringBuilder();
        while (true)
        {
            if (pos >= text.length() || text.charAt(pos) == '\n')
            {
                pos = start;
                throw error("Unterminated regular expression");
            }
            char c = text.charAt(pos++);
            if (c == '/')
            {
                break;
            }
            sb.append(c);
            if (c == '\\' && pos < text.length())
            {
                sb.append(text.charAt(pos++));
            }
        }
        int flags = 0;
        while (pos < text.length() && Character.isLetter(text.charAt(pos)))
        {
            char f = text.charAt(pos++);
            switch (f)
            {
                case 'i': flags |= Pattern.CASE_INSENSITIVE; break;
                case 'm': flags |= Pattern.MULTILINE; break;
                case 's': flags |= Pattern.DOTALL; break;
                case 'x': flags |= Pattern.COMMENTS; break;
                case 'g': case 'u': break;
                default: throw error("Invalid regular expression flag '" + f + "'");
            }
        }
        return Pattern.compile(sb.toString(), flags);
    }

    private Object readNumber() throws JsonParseException
    {
        int start = pos;
        if (peek() == '-' || peek() == '+')
        {
            pos++;
        }
        if (text.startsWith("Infinity", pos))
        {
            pos += 8;
            return text.charAt(start) == '-' ? Double.NEGATIVE_INFINITY : Double.POSITIVE_INFINITY;
        }
        boolean fraction = false;
        while (pos < text.length())
        {
            char c = text.charAt(pos);
            if (c == '.' || c == 'e' || c == 'E')
            {
                fraction = true;
            }
            else if ((c == '-' || c == '+') && (text.charAt(pos - 1) == 'e' || text.charAt(pos - 1) == 'E'))
            {
                // exponent sign
            }
            else if (!Character.isDigit(c))
            {
                break;
            }
            pos++;
        }
        String number = text.substring(start, pos);
        try
        {
            if (!fraction)
            {
                long value = Long.parseLong(number.startsWith("+") ? number.substring(1) : number);
                if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE)
                {
                    return (int) value;
                }
                return value;
            }
            return Double.parseDouble(number);
        }
        catch (NumberFormatException ex)
        {
            try
            {
                return Double.parseDouble(number);
            }
            catch (NumberFormatException ex2)
            {
                pos = start;
                throw error("Invalid number '" + number + "'");
            }
        }
    }

    private Object readConstant() throws JsonParseException
    {
        int start = pos;
        String name = readIdentifier();
        if (name.equals("new"))
        {
            skipSpace();
            start = pos;
            name = readIdentifier();
        }
        switch (name)
        {
            case "true": return Boolean.TRUE;
            case "false": return Boolean.FALSE;
            case "null": return null;
            case "undefined": return new BsonUndefined();
            case "Infinity": return Double.POSITIVE_INFINITY;
            case "NaN": return Double.NaN;
            case "MinKey": readOptionalCall(); return new MinKey();
            case "MaxKey": readOptionalCall(); return new MaxKey();
            default: break;
        }
        skipSpace();
        if (peek() != '(')
        {
            pos = start;
            throw error("Unknown value '" + name + "'");
        }
        pos++;
        List<Object> args = new ArrayList<>();
        skipSpace();
        while (peek() != ')')
        {
            args.add(readValue());
            if (!readSeparator(')'))
            {
                break;
            }
        }
        expect(')');
        try
        {
            return construct(name, args);
        }
        catch (RuntimeException ex)
        {
            pos = start;
            throw error("Invalid " + name + "(): " + ex.getMessage());
        }
    }

    private void readOptionalCall() throws JsonParseException
    {
        int save = pos;
        skipSpace();
        if (peek() == '(')
        {
            pos++;
            skipSpace();
            expect(')');
        }
        else
        {
            pos = save;
        }
    }

    private Object construct(String a_name, List<Object> a_args) throws JsonParseException
    {
        Object first = a_args.isEmpty() ? null : a_args.get(0);
        switch (a_name)
        {
            case "ObjectId":
                return first == null ? new ObjectId() : new ObjectId((String) first);
            case "ISODate":
            case "Date":
                if (first == null)
                {
                    return new Date();
                }
                if (first instanceof Number)
                {
                    return new Date(((Number) first).longValue());
                }
                return parseDate((String) first);
            case "NumberLong":
                return first instanceof Number ? (Long) ((Number) first).longValue() : (Long) Long.parseLong((String) first);
            case "NumberInt":
                return first instanceof Number ? (Integer) ((Number) first).intValue() : (Integer) Integer.parseInt((String) first);
            case "NumberDecimal":
                return Decimal128.parse(String.valueOf(first));
            case "Timestamp":
                return new BSONTimestamp(((Number) first).intValue(), ((Number) a_args.get(1)).intValue());
            case "BinData":
                return new Binary(((Number) first).byteValue(), Base64.getDecoder().decode((String) a_args.get(1)));
            case "UUID":
                return UUID.fromString((String) first);
            case "RegExp":
                return Pattern.compile((String) first);
            default:
                throw error("Unknown function '" + a_name + "'");
        }
    }

    private static Date parseDate(String a_text)
    {
        try
        {
            return Date.from(OffsetDateTime.parse(a_text).toInstant());
        }
        catch (RuntimeException ex)
        {
            // no zone given
        }
        try
        {
            return Date.from(LocalDateTime.parse(a_text).toInstant(ZoneOffset.UTC));
        }
        catch (RuntimeException ex)
        {
            // a date only
        }
        return Date.from(LocalDate.parse(a_text).atStartOfDay().toInstant(ZoneOffset.UTC));
    }

    private String readIdentifier()
    {
        int start = pos;
        while (pos < text.length() && isIdentifierChar(text.charAt(pos)))
        {
            pos++;
        }
        return text.substring(start, pos);
    }

    private static boolean isIdentifierChar(char a_c)
    {
        return Character.isLetterOrDigit(a_c) || a_c == '_' || a_c == '$';
    }

    private char peek()
    {
        return pos < text.length() ? text.charAt(pos) : '\0';
    }

    private void expect(char a_c) throws JsonParseException
    {
        skipSpace();
        if (peek() != a_c)
        {
            throw error(pos >= text.length() ? "Unexpected end of text, expected '" + a_c + "'" : "Expected '" + a_c + "'");
        }
        pos++;
    }

    private void skipSpace() throws JsonParseException
    {
        while (pos < text.length())
        {
            char c = text.charAt(pos);
            if (Character.isWhitespace(c))
            {
                pos++;
            }
            else if (text.startsWith("//", pos))
            {
                while (pos < text.length() && text.charAt(pos) != '\n')
                {
                    pos++;
                }
            }
            else if (text.startsWith("/*", pos))
            {
                int end = text.indexOf("*/", pos + 2);
                if (end < 0)
                {
                    throw error("Unterminated comment");
                }
                pos = end + 2;
            }
            else
            {
                return;
            }
        }
    }

    private JsonParseException error(String a_message)
    {
        int line = 1;
        int lineStart = 0;
        for (int i = 0; i < pos && i < text.length(); i++)
        {
            if (text.charAt(i) == '\n')
            {
                line++;
                lineStart = i + 1;
            }
        }
        return new JsonParseException(a_message, line, pos - lineStart + 1);
    }
}
