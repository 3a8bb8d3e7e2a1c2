package app.utils.export;

/**
 * The choices of the format page. BSON and JSON are resolved to an ExportFormat on later pages.
 */
public enum ExportFormatOption {
	JSON, CSV, SQL, BSON, COLLECTION
}
