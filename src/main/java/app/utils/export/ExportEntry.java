package app.utils.export;

import java.nio.file.Path;

/**
 * A file of an exported tree: the database and collection named by the file, and the database and
 * collection it is restored to (the same unless set).
 */
public class ExportEntry {

	private final String dbName;
	private final String colName;
	private final Path file;
	private String databaseName;
	private String collectionName;

	public ExportEntry(final String db, final String col, final Path file) {
		this.dbName = db;
		this.colName = col;
		this.file = file;
		this.databaseName = db;
		this.collectionName = col;
	}

	public Path getFile() {
		return file;
	}

	public String getDbName() {
		return dbName;
	}

	public String getColName() {
		return colName;
	}

	public boolean isZipped() {
		return false;
	}

	public boolean isDatabase() {
		return colName == null || colName.isEmpty();
	}

	public boolean isCollection() {
		return !isDatabase();
	}

	public boolean isOplog() {
		return false;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public String getCollectionName() {
		return collectionName;
	}

	public void setDatabaseName(final String db) {
		this.databaseName = db;
	}

	public void setCollectionName(final String col) {
		this.collectionName = col;
	}

	@Override
	public String toString() {
		return dbName + "." + colName + ": " + file;
	}
}
