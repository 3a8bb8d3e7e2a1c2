/*
 * Renders documents as CSV. The columns are the selected field paths from the options. begin emits
 * those paths as a header line when headers are enabled. format looks up each path with
 * Formatter.valueAt and joins the cells with the delimiter, ending the line with LF or CRLF as the
 * options choose.
 */
package t3.utils.transfer.pipeline.output.format;

import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import t3.utils.export.formatoptions.CsvOptions;

/**
 * One CSV line per document with the selected field paths as columns, after an optional header.
 */
public class CsvFormatter implements Formatter {

    private final CsvOptions options;
    private final List<String> columns;

    public CsvFormatter(CsvOptions options) {
        this.options = options;
        this.columns = options.selectedFields;
    }

    @Override
    public String begin() {
        return options.isAddColHeaders ? line(columns.toArray()) : "";
    }

    @Override
    public String format(DBObject document) {
        Object[] values = new Object[columns.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = Formatter.valueAt(document, columns.get(i));
        }
        return line(values);
    }

    /**
     * Used for both the header and the rows, so column names are escaped and quoted the same way
     * as values.
     */
    private String line(Object[] values) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                line.append(options.delimiter);
            }
            line.append(cell(values[i]));
        }
        return line.append(options.isUnixLF ? "\n" : "\r\n").toString();
    }

    private String cell(Object value) {
        // Missing paths and null values both arrive here, because valueAt returns null for either.
        if (value == null) {
            return options.exportNullFieldsAsEmptyStrings ? "" : "null";
        }
        // An embedded document becomes a JSON cell. Escaping runs before quoting, so a newline
        // escaped to backslash-n no longer forces quotes.
        String text = value instanceof DBObject ? new BasicDBObject(((DBObject) value).toMap()).toJson()
                : String.valueOf(value);
        if (options.isEscapeControlChars) {
            text = StringEscapeUtils.escapeJava(text);
        }
        Character quote = options.encapsulator;
        // A cell is quoted only if it contains the delimiter, the quote character or a line break,
        // and inner quotes are doubled. With quote " the text a"b becomes "a""b".
        if (quote != null && (text.indexOf(options.delimiter) >= 0 || text.indexOf(quote) >= 0
                || text.indexOf('\n') >= 0 || text.indexOf('\r') >= 0)) {
            text = quote + text.replace(quote.toString(), "" + quote + quote) + quote;
        }
        return text;
    }
}
