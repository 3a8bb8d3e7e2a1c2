/*
 * Turns CSV text into documents one row per next() call. The constructor skips the leading lines
 * and the header row, and each row is split by readRecord, trimmed, converted and stored under its
 * column name. readHeaders opens its own reader on the source to list the column names. Column i
 * of a row uses names, skipFields and conversionTypes at the same index i.
 */
package t3.utils.export.task;

import java.io.BufferedReader;
import java.io.IOException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import app.utils.export.ContentSource;
import app.utils.export.ConversionType;
import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.transfer.pipeline.reader.DocumentReader;

/**
 * Reads the rows of a CSV text as documents, by the import settings of a CsvOptions: the field
 * names (overwriteHeaders, else csvHeaders), the skipped columns, the conversion of each column
 * and the handling of empty values. Dotted names make nested documents unless noNestedFields.
 */
public class CsvDocumentReader implements DocumentReader {

    private final BufferedReader in;
    private final CsvOptions options;
    private final List<String> names;

    public CsvDocumentReader(ContentSource source, CsvOptions options) throws IOException {
        this.options = options;
        // The names are fixed at construction, so both header lists must already be set in the
        // options.
        this.names = options.overwriteHeaders != null ? options.overwriteHeaders : options.csvHeaders;
        in = new BufferedReader(source.getReader());
        // This skips skipLines rows plus one header row. With noHeader and no skipLines, nothing
        // is skipped.
        for (int i = 0; i < options.skipLines + (options.noHeader ? 0 : 1); i++) readRecord(in, options);
    }

    /** The column names of the text: its first row (after skipLines), or field1..n when it has none. */
    public static List<String> readHeaders(ContentSource source, CsvOptions options) throws IOException {
        try (BufferedReader reader = new BufferedReader(source.getReader())) {
            for (int i = 0; i < options.skipLines; i++) readRecord(reader, options);
            List<String> first = readRecord(reader, options);
            List<String> headers = new ArrayList<>();
            // With noHeader the first row is only counted, so three cells give field1, field2 and
            // field3. An empty text gives an empty list.
            for (int i = 0; first != null && i < first.size(); i++) headers.add(options.noHeader ? "field" + (i + 1) : first.get(i).trim());
            return headers;
        }
    }

    @Override
    public DBObject next() throws IOException {
        List<String> record;
        do {
            record = readRecord(in, options);
            if (record == null) return null;
        } while (record.size() == 1 && record.get(0).isEmpty());

        BasicDBObject document = new BasicDBObject();
        // Cells beyond the last name are dropped, and names beyond the row's last cell are left
        // out of the document.
        for (int i = 0; i < record.size() && i < names.size(); i++) {
            if (options.skipFields != null && options.skipFields[i]) continue;
            ConversionType type = options.conversionTypes != null ? options.conversionTypes[i] : ConversionType.AUTO;
            put(document, names.get(i), convert(trim(record.get(i)), type));
        }
        return document;
    }

    private String trim(String text) {
        if (options.trimLeadingSpaces) text = text.replaceAll("^\\s+", "");
        if (options.trimTrailingSpaces) text = text.replaceAll("\\s+$", "");
        return text;
    }

    /**
     * Nesting recurses once per dot, so "a.b.c" becomes {a: {b: {c: value}}}. Any earlier
     * non-document value under "a" is replaced by a new document.
     */
    private void put(BasicDBObject document, String name, Object value) {
        int dot = name.indexOf('.');
        if (options.noNestedFields || dot < 0) {
            document.put(name, value);
            return;
        }
        Object inner = document.get(name.substring(0, dot));
        if (!(inner instanceof BasicDBObject)) {
            inner = new BasicDBObject();
            document.put(name.substring(0, dot), inner);
        }
        put((BasicDBObject) inner, name.substring(dot + 1), value);
    }

    /** The value of a cell; text that does not fit the type stays text. */
    Object convert(String text, ConversionType type) {
        // An empty cell becomes null under MAKE_NULL, and an empty string otherwise.
        if (text.isEmpty()) return options.emptyFieldImportStrategy == CsvOptions.EmptyFieldImportStrategy.MAKE_NULL ? null : "";
        try {
            switch (type) {
                case STRING:
                    return text;
                case INTEGER:
                    long value = Long.parseLong(text.trim());
                    // Values that fit an int stay Integer: "42" gives 42, while "5000000000" stays
                    // a Long.
                    return value == (int) value ? (Object) (int) value : (Object) value;
                case DOUBLE:
                    return Double.parseDouble(text.trim());
                case BOOLEAN:
                    return Boolean.parseBoolean(text.trim());
                case DATE:
                    // Ten characters are read as an ISO local date at UTC midnight. Anything else
                    // must be an ISO instant with a zone.
                    return text.trim().length() == 10 ? Date.from(LocalDate.parse(text.trim()).atStartOfDay(ZoneOffset.UTC).toInstant())
                            : Date.from(Instant.parse(text.trim()));
                default:
                    if (text.equals("true") || text.equals("false")) return Boolean.parseBoolean(text);
                    // At most 18 digits always fits a long, so longer digit runs stay text.
                    if (text.matches("-?\\d{1,18}")) return convert(text, ConversionType.INTEGER);
                    // ".5" and "1.5e3" match this pattern, but "1." and "7e3" stay text.
                    if (text.matches("-?\\d*\\.\\d+([eE][-+]?\\d+)?")) return Double.parseDouble(text);
                    return text;
            }
        } catch (RuntimeException e) {
            return text;
        }
    }

    /** One row split at the delimiter, with encapsulated cells that may hold delimiters, doubled encapsulators and line breaks; null at the end. */
    static List<String> readRecord(BufferedReader reader, CsvOptions options) throws IOException {
        int c = reader.read();
        if (c == -1) return null;
        List<String> fields = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false;
        while (true) {
            if (quoted) {
                if (c == -1) break;
                // Inside quotes, a doubled encapsulator adds one to the cell. A single one ends
                // the quotes, and the character after it is handled by the unquoted branches.
                if (c == options.encapsulator) {
                    c = reader.read();
                    if (c != options.encapsulator) {
                        quoted = false;
                        continue;
                    }
                }
                field.append((char) c);
            } else if (c == -1 || c == '\n') {
                break;
            } else if (c == options.delimiter) {
                fields.add(field.toString());
                field.setLength(0);
            } else if (options.encapsulator != null && c == options.encapsulator && field.length() == 0) {
                quoted = true;
            } else if (c != '\r') {
                field.append((char) c);
            }
            c = reader.read();
        }
        fields.add(field.toString());
        return fields;
    }

    @Override
    public void close() {
        try {
            in.close();
        } catch (IOException e) {
            // nothing left to read
        }
    }
}
