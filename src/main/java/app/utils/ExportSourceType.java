/*
 * Kinds of export source; UNDEFINED makes ExportController's export throw before the wizard opens.
 */
package app.utils;

public enum ExportSourceType {
    UNDEFINED,
    COLLECTION,
    STATIC_LIST,
    CURSOR,
    LIVE
}
