/*
 * Holds the settings for exporting documents as SQL statements: target table and schema, dialect,
 * which table statements to emit, and a column mapping per field keyed by field path. The
 * constructor loads settings from a Resources store and save writes them back, but the field
 * mappings and selected fields live only in memory. generateExportSummary renders the settings and
 * the selected field paths as text, and registerConverters ties the class to XStream through
 * SqlOptionsConverter.
 */
package t3.utils.export.formatoptions;

import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

import t3.sqlnosql.SqlFormat;
import app.utils.TextUtils;
import t3.utils.document.DocumentField;
import app.utils.export.ExportOptions;
import app.utils.export.SqlColumnMapping;
import app.utils.export.ExportFormat;
import t3.utils.properties.Resources;

public class SqlOptions implements ExportOptions {

  /**
   * Transient, so XStream leaves it out by default. Elements must be DocumentField objects because
   * generateExportSummary casts each one.
   */
  public transient List selectedFields = new ArrayList<>();
  public String tableName = "table_name";
  public String schemaName = null;
  public boolean useDropTableStmt = true;
  public boolean useCreateTableStmt = true;
  public boolean useAutoPrimaryKey = false;
  /**
   * Defaults to the first SqlFormat constant, the same fallback getSqlFormat uses when this is
   * null.
   */
  public SqlFormat sqlFormat = SqlFormat.values()[0];
  /**
   * Keyed by field path. getFieldMappings returns this map itself, so changes callers make to it
   * are seen here.
   */
  private final Map fieldMappings = new HashMap<>();

  public SqlOptions() {};

  public SqlOptions(Resources config) {
    load(config);
  }

  public SqlFormat getSqlFormat() {
    return sqlFormat != null ? sqlFormat : SqlFormat.values()[0];
  }

  /**
   * Creates a mapping on the first request for a path and caches it, so repeated calls for the
   * same path return the same object.
   */
  public SqlColumnMapping getFieldMapping(DocumentField field) {
    String p = field.getPath();
    SqlColumnMapping m = (SqlColumnMapping) fieldMappings.get(p);
    if (m == null) {
      fieldMappings.put(p, m = new SqlColumnMapping(field));
    }
    return m;
  }

  /**
   * The key is stored as given. getFieldMapping finds this mapping only if the key equals the
   * field's path.
   */
  public void setFieldMapping(String fieldName, SqlColumnMapping m) {
    fieldMappings.put(fieldName, m);
  }

  public Map getFieldMappings() {
    return fieldMappings;
  }

  @Override
  public void setSelectedFields(Collection fields) {
    selectedFields.clear();
    selectedFields.addAll(fields);
  }

  @Override
  public void generateExportSummary(ExportFormat exportFormat, StringBuilder buf) {
    buf.append("Export format:\n\tSQL\n");

    buf.append("\n\tDialect: ");
    buf.append(sqlFormat.getDisplayName());

    buf.append("\n\tTarget SQL Table Name: ");
    buf.append(tableName);

    buf.append("\n\tEmit Create Table Statement: ");
    buf.append(useCreateTableStmt);

    buf.append("\n\tDrop Table If Exists: ");
    buf.append(useDropTableStmt);

    buf.append("\n\tTarget Schema/Database: ");
    buf.append(TextUtils.toDisplayString(schemaName));

    buf.append("\n\nSelected fields:\n");
    selectedFields.forEach(
        f -> {
          DocumentField field = (DocumentField) f;
          buf.append("\t");
          buf.append(field.getPath());
          buf.append("\n");
        });
  }

  private void load(Resources config) {
    // A null store leaves every setting at its default.
    if (config == null) return;
    tableName = config.getProperty("tableName", tableName);
    useCreateTableStmt = config.getBoolean("useCreateTableStmt", useCreateTableStmt);
    useDropTableStmt = config.getBoolean("useDropTableStmt", useDropTableStmt);
    useAutoPrimaryKey = config.getBoolean("useAutoPrimaryKey", useAutoPrimaryKey);

    // -1 marks a missing legacy index. The stored value is clamped into range: with four
    // constants, 9 becomes 3 and -5 becomes 0. The key is then removed, so this conversion runs
    // only once.
    int sqlFormatIndex = config.getInteger("sqlFormatIndex", -1);
    if (sqlFormatIndex != -1) {
      sqlFormat =
          SqlFormat.values()[
              Math.max(0, Math.min(SqlFormat.values().length - 1, sqlFormatIndex))];
      config.remove("sqlFormatIndex");
    }

    // A non-blank dialect name overrides the result from the legacy index. valueOf throws
    // IllegalArgumentException for a name that matches no constant.
    String s = config.getProperty("sqlFormat", null);
    if (!StringUtils.isBlank(s)) {
      sqlFormat = SqlFormat.valueOf(s);
    }

    schemaName = config.getProperty("schemaName", schemaName);
  }

  /**
   * Writes the dialect under "sqlFormat", the key load reads after handling the legacy index.
   * Field mappings and selected fields are not stored.
   */
  public void save(Resources config) {
    if (config == null) return;
    config.setProperty("tableName", tableName);
    config.setProperty("useCreateTableStmt", useCreateTableStmt);
    config.setProperty("useDropTableStmt", useDropTableStmt);
    config.setProperty("useAutoPrimaryKey", useAutoPrimaryKey);
    config.setProperty("sqlFormat", sqlFormat);
    config.setProperty("schemaName", schemaName);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    SqlOptions that = (SqlOptions) o;
    // selectedFields and fieldMappings take part, so two options with identical settings but
    // different mappings are not equal.
    return useDropTableStmt == that.useDropTableStmt
        && useCreateTableStmt == that.useCreateTableStmt
        && useAutoPrimaryKey == that.useAutoPrimaryKey
        && Objects.equals(selectedFields, that.selectedFields)
        && Objects.equals(tableName, that.tableName)
        && Objects.equals(schemaName, that.schemaName)
        && sqlFormat == that.sqlFormat
        && Objects.equals(fieldMappings, that.fieldMappings);
  }

  @Override
  public int hashCode() {
    return Objects.hash(
        selectedFields,
        tableName,
        schemaName,
        useDropTableStmt,
        useCreateTableStmt,
        useAutoPrimaryKey,
        sqlFormat,
        fieldMappings);
  }

  public static void registerConverters(XStream xstream) {
    xstream.registerConverter(new SqlOptionsConverter());
    xstream.aliasType("SqlOptions", SqlOptions.class);
  }
}
