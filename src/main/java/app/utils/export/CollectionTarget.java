/*
 * Names a collection on a connection, used as an export target and as a namespace to compare.
 * Equality needs the same connection object and equal database and collection names; the hash uses
 * only the names.
 */
package app.utils.export;

import java.util.Objects;

import t3.utils.connman.Connection;

/**
 * A collection on a connection, used as the target of a collection export and as the namespace
 * compared by the target page.
 */
public class CollectionTarget implements ExportTarget {

	private final Connection connection;
	private final String database;
	private final String collection;

	public CollectionTarget(final Connection connection, final String database, final String collection) {
		this.connection = connection;
		this.database = database;
		this.collection = collection;
	}

	/**
	 * Same as calling the constructor.
	 */
	public static CollectionTarget toNamespace(final Connection connection, final String database, final String collection) {
		return new CollectionTarget(connection, database, collection);
	}

	public Connection getConnection() {
		return connection;
	}

	public String getDatabase() {
		return database;
	}

	public String getCollection() {
		return collection;
	}

	@Override
	public boolean equals(final Object o) {
		if (!(o instanceof CollectionTarget)) {
			return false;
		}
		final CollectionTarget other = (CollectionTarget) o;
		// Connections compare by identity, so targets on two distinct connection objects differ
		// even with the same names.
		return connection == other.connection && Objects.equals(database, other.database)
				&& Objects.equals(collection, other.collection);
	}

	@Override
	public int hashCode() {
		// Leaves out the connection, which still agrees with equals since equal targets have equal
		// names.
		return Objects.hash(database, collection);
	}

	@Override
	public String toString() {
		// Prints, for example, "shop.orders"; the connection is not shown.
		return database + "." + collection;
	}
}
