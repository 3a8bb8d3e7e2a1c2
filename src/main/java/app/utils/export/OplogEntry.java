/*
 * Represents the oplog file of a dump as a DumpEntry with an empty collection name and no
 * metadata, and takes its compression flag from the file itself. The methods that need a database
 * path, a name or a name change throw UnsupportedOperationException. isOplog answers true, while
 * isDatabase and isCollection answer false.
 */
package app.utils.export;

import java.nio.file.Path;

import org.pmw.tinylog.Logger;

import app.utils.Compression;

/**
 * Oplog file of a mongodump-style dump. It has no database, no collection
 * and no metadata. Also see <code>DumpEntry</code>.
 */
public class OplogEntry extends DumpEntry {

    public OplogEntry(Path root, String dbPath, Path file) {
        // Passing Compression.isCompressed(file) as the zip flag makes the parent's mismatch check
        // compare that value with itself, so no warning is logged. The dbPath argument becomes the
        // inherited database name used by equals.
        super(root, dbPath, "", Compression.isCompressed(file), false, file);
        Logger.debug("Found oplog entry at: " + getFile());
    }

    @Override
    public Path getDatabasePath() {
        throw new UnsupportedOperationException("oplog has no database path");
    }

    @Override
    public boolean isDatabase() {
        return false;
    }

    @Override
    public boolean isCollection() {
        return false;
    }

    @Override
    public boolean isOplog() {
        return true;
    }

    @Override
    public String toString() {
        return "Oplog: " + getFile();
    }

    @Override
    public String getDatabaseName() {
        throw new UnsupportedOperationException("oplog entry");
    }

    @Override
    public String getCollectionName() {
        throw new UnsupportedOperationException("oplog entry");
    }

    @Override
    public void setDatabaseName(String db) {
        throw new UnsupportedOperationException("oplog entry");
    }

    @Override
    public void setCollectionName(String col) {
        throw new UnsupportedOperationException("oplog entry");
    }
}
