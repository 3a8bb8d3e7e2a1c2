/*
 * One side of a comparison: the database and collection are fixed, while the filter and projection
 * are JSON texts that start empty and are never null, because both setters turn null into an empty
 * string.
 */
package t3.comparison.core;

/**
 * One side of a comparison: a database and collection, with a filter query and a projection as JSON text ("" when
 * none).
 */
public class CollectionSpec {

    private final String databaseName;

    private final String collectionName;

    private String filterQuery = "";

    private String projection = "";


    public CollectionSpec(String databaseName, String collectionName) {
        this.databaseName = databaseName;
        this.collectionName = collectionName;
    }


    /**
     * All four fields are carried over, so setting the copy's filter or projection leaves this
     * spec unchanged.
     */
    public CollectionSpec copy() {
        CollectionSpec copy = new CollectionSpec(databaseName, collectionName);
        copy.filterQuery = filterQuery;
        copy.projection = projection;
        return copy;
    }


    public String getDatabaseName() {
        return databaseName;
    }


    public String getCollectionName() {
        return collectionName;
    }


    /**
     * The runner treats a blank filter as matching every document.
     */
    public String getFilterQuery() {
        return filterQuery;
    }


    public void setFilterQuery(String filterQuery) {
        this.filterQuery = filterQuery == null ? "" : filterQuery;
    }


    public String getProjection() {
        return projection;
    }


    public void setProjection(String projection) {
        this.projection = projection == null ? "" : projection;
    }

}
