package app.utils.export;

/**
 * The formats an export unit is written in. The JSON variants follow the JSON output modes of the
 * driver.
 */
public enum ExportFormat {

	JSON_SHELL("mongo shell", false, true),
	JSON_RELAXED("Relaxed Extended JSON (mongoexport)", false, true),
	JSON_CANONICAL("Canonical Extended JSON", false, true),
	CSV("CSV", false, false),
	SQL("SQL", false, false),
	BSON_ARCHIVE("BSON - mongodump archive", true, false),
	BSON_FOLDER("BSON - mongodump folder", true, false),
	COLLECTION("Another collection", false, false);

	public final String label;
	public final boolean isBson;
	public final boolean isJson;

	ExportFormat(final String label, final boolean isBson, final boolean isJson) {
		this.label = label;
		this.isBson = isBson;
		this.isJson = isJson;
	}
}
