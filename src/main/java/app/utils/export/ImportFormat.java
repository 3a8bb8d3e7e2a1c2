/*
 * Lists the import formats, each with a title, which toString also returns, and a longer
 * description.
 */
package app.utils.export;

/**
 * The formats offered by the import format dialog.
 */
public enum ImportFormat {

	JSON("JSON", "Import documents from mongo shell or Extended JSON files."),
	CSV("CSV", "Import rows of CSV files as documents."),
	BSON("BSON - mongodump folder", "Restore collections from a mongodump folder through mongorestore.");

	private final String title;
	private final String extra;

	ImportFormat(final String title, final String extra) {
		this.title = title;
		this.extra = extra;
	}

	public String getDescriptionTitle() {
		return title;
	}

	public String getDescriptionExtra() {
		return extra;
	}

	/**
	 * Returning the title makes each constant appear as its title wherever it is turned into text.
	 */
	@Override
	public String toString() {
		return title;
	}
}
