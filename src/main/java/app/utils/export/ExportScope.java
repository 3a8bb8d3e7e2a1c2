/*
 * Lists the export scopes, each with a radio-button label, a description and a flag telling
 * whether the export reads a single collection.
 */
package app.utils.export;

/**
 * What an export reads: one collection (or part of it), or several namespaces.
 */
public enum ExportScope {

	SINGLE_COLLECTION(true, "Collection", "Export all documents of the collection/view"),
	CURRENT_QUERY_RESULT(true, "Current query result", "Export the documents of the current query"),
	SELECTED_DOCUMENTS(true, "Selected documents", "Export only the selected documents"),
	DATABASES(false, "Databases", "Export all collections of the selected databases"),
	COLLECTIONS_FROM_DIFFERENT_DATABASES(false, "Collections", "Export the selected collections"),
	MULTIPLE_COLLECTIONS_FROM_ONE_DATABASE(false, "Collections", "Export the selected collections"),
	SERVER(false, "Server", "Export all collections of the server");

	/**
	 * True only for the first three scopes; the wizard then builds one export unit with one
	 * target, otherwise one JSON file per collection inside a folder.
	 */
	public final boolean isSingleCollection;
	public final String label;
	public final String description;

	ExportScope(final boolean isSingleCollection, final String label, final String description) {
		this.isSingleCollection = isSingleCollection;
		this.label = label;
		this.description = description;
	}
}
