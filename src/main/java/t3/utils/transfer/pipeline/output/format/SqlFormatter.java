/*
 * Builds a SQL script in the dialect that SqlOptions selects. begin writes a comment line naming
 * the source. When create-table is chosen, it also writes an optional DROP and a CREATE TABLE with
 * one column per selected field. format writes one INSERT per document over the same fields in the
 * same order, so the inserted columns match the created table. Identifiers are quoted by the
 * dialect's quote method, and values become literals through literal.
 */
package t3.utils.transfer.pipeline.output.format;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import t3.sqlnosql.SqlFormat;
import t3.utils.document.DocumentField;
import t3.utils.document.FieldType;
import t3.utils.export.formatoptions.SqlOptions;

/**
 * A SQL script in the dialect of the options: a comment naming the source, DROP and CREATE TABLE
 * when chosen, then one INSERT per document with the selected fields as columns.
 */
public class SqlFormatter implements Formatter {

    private final String sourceDescription;
    private final SqlOptions options;
    private final SqlFormat format;
    private final List<DocumentField> fields;
    /**
     * Computed once: a null or empty schema name leaves the table unqualified.
     */
    private final String table;

    public SqlFormatter(String sourceDescription, SqlOptions options) {
        this.sourceDescription = sourceDescription;
        this.options = options;
        this.format = options.getSqlFormat();
        this.fields = options.selectedFields;
        this.table = (options.schemaName == null || options.schemaName.isEmpty() ? ""
                : format.quote(options.schemaName) + ".") + format.quote(options.tableName);
    }

    private String column(DocumentField field) {
        // The column name comes from the options' field mapping, not from the field path.
        return format.quote(options.getFieldMapping(field).columnName);
    }

    @Override
    public String begin() {
        StringBuilder sql = new StringBuilder("-- ").append(sourceDescription).append("\n\n");
        if (options.useCreateTableStmt) {
            if (options.useDropTableStmt) {
                // dropTable is used as a format pattern that receives the qualified table name.
                sql.append(String.format(format.dropTable, table)).append("\n");
            }
            sql.append("CREATE TABLE ").append(table).append(" (");
            String separator = "\n  ";
            // With an auto key, a generated id column comes first and _id is an ordinary column.
            // Without one, the field whose path is _id becomes VARCHAR(255) PRIMARY KEY.
            if (options.useAutoPrimaryKey) {
                sql.append(separator).append(format.quote("id")).append(' ').append(format.autoKeyType).append(" PRIMARY KEY");
                // The separator gains its comma only after the first column, so the list never
                // starts with a comma.
                separator = ",\n  ";
            }
            for (DocumentField field : fields) {
                boolean key = !options.useAutoPrimaryKey && field.getPath().equals("_id");
                sql.append(separator).append(column(field)).append(' ').append(key ? "VARCHAR(255) PRIMARY KEY" : type(field.getType()));
                separator = ",\n  ";
            }
            sql.append("\n);\n\n");
        }
        return sql.toString();
    }

    private String type(FieldType type) {
        // A null type counts as OTHER, and every type not listed maps to the dialect's text type.
        switch (type == null ? FieldType.OTHER : type) {
            case INT32:
            case INT64:
                return format.integerType;
            case DOUBLE:
            case DECIMAL128:
                return format.doubleType;
            case BOOLEAN:
                return format.booleanType;
            case DATE:
                return format.dateType;
            default:
                return format.textType;
        }
    }

    @Override
    public String format(DBObject document) {
        StringBuilder columns = new StringBuilder();
        StringBuilder values = new StringBuilder();
        for (DocumentField field : fields) {
            // Columns and values grow in step, so the nth value belongs to the nth column.
            if (columns.length() > 0) {
                columns.append(", ");
                values.append(", ");
            }
            columns.append(column(field));
            values.append(literal(Formatter.valueAt(document, field.getPath())));
        }
        return "INSERT INTO " + table + " (" + columns + ") VALUES (" + values + ");\n";
    }

    private String literal(Object value) {
        // Missing fields and null values both become NULL.
        if (value == null) {
            return "NULL";
        }
        if (value instanceof Number) {
            return value.toString();
        }
        if (value instanceof Boolean) {
            // MySQL and PostgreSQL get TRUE or FALSE; every other dialect gets 1 or 0.
            return format == SqlFormat.MYSQL || format == SqlFormat.POSTGRESQL ? value.toString().toUpperCase()
                    : (Boolean) value ? "1" : "0";
        }
        // Dates use the JVM's default time zone in yyyy-MM-dd HH:mm:ss form. Embedded documents
        // become their JSON text, and other values use toString.
        String text = value instanceof Date ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value)
                : value instanceof DBObject ? new BasicDBObject(((DBObject) value).toMap()).toJson() : value.toString();
        if (format == SqlFormat.MYSQL) {
            // Backslashes are doubled for MySQL before single quotes are doubled. For example,
            // O'Brien becomes 'O''Brien'.
            text = text.replace("\\", "\\\\");
        }
        return "'" + text.replace("'", "''") + "'";
    }
}
