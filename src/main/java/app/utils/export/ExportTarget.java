package app.utils.export;

/**
 * Where an export unit goes: a file, the clipboard or a collection.
 */
public interface ExportTarget {
}
