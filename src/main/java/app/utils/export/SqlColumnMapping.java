package app.utils.export;

import java.util.Objects;

import t3.utils.document.DocumentField;

/**
 * The SQL column of a document field: its name (dots replaced) and its SQL type.
 */
public class SqlColumnMapping {

	public final String path;
	public String columnName;

	public SqlColumnMapping(final DocumentField field) {
		this.path = field.getPath();
		this.columnName = path.replace('.', '_');
	}

	@Override
	public boolean equals(final Object o) {
		return o instanceof SqlColumnMapping && Objects.equals(path, ((SqlColumnMapping) o).path)
				&& Objects.equals(columnName, ((SqlColumnMapping) o).columnName);
	}

	@Override
	public int hashCode() {
		return Objects.hash(path, columnName);
	}
}
