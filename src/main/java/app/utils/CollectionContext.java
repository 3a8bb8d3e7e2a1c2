package app.utils;

/** Something that works on one collection of a database. */
public interface CollectionContext {

    String getDatabase();

    String getCollectionName();

}
