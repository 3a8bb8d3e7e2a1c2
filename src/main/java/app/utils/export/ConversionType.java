package app.utils.export;

/**
 * How a CSV import converts the text of a column.
 */
public enum ConversionType {

	AUTO("Auto"), STRING("String"), INTEGER("Integer"), DOUBLE("Double"), BOOLEAN("Boolean"), DATE("Date");

	public final String name;

	ConversionType(final String name) {
		this.name = name;
	}
}
