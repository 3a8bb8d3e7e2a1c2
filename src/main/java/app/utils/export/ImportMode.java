package app.utils.export;

/**
 * What an insert into an existing collection does when a document's _id is already there.
 */
public enum ImportMode {

	ABORT("Abort if _id already exists"),
	SKIP("Skip documents with existing _id"),
	INSERT_WITH_NEW_ID_ON_CLASH("Insert with new _id if _id exists"),
	OVERWRITE_EXISTING("Overwrite documents with same _id"),
	ALWAYS_INSERT_WITH_NEW_ID("Always insert with new _id"),
	DROP_EXISTING_COLLECTION("Drop collection first if it already exists");

	private final String longDescription;

	ImportMode(final String longDescription) {
		this.longDescription = longDescription;
	}

	public String toLongDescription() {
		return longDescription;
	}

	@Override
	public String toString() {
		return longDescription;
	}
}
