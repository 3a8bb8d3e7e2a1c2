/*
 * Turns a path from a mongodump-style tree into a database name, a collection name, a compression
 * flag and a metadata flag, and keeps the dump root so the database directory can be rebuilt.
 * parseDumpEntry is the entry point: it strips an optional compression suffix, then a metadata or
 * BSON suffix, and rejects any other file. The constructor then logs a warning when the file's
 * detected compression disagrees with the declared flag. Equality and hashing use only the flags,
 * the names and the runtime class, never the root or the file.
 */
package app.utils.export;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.pmw.tinylog.Logger;

import app.utils.Compression;

/**
 * Entry of a mongodump-style directory tree: a file
 * <code>&lt;root&gt;/&lt;db&gt;/&lt;collection&gt;.bson</code> or
 * <code>&lt;root&gt;/&lt;db&gt;/&lt;collection&gt;.metadata.json</code>,
 * optionally compressed with a <code>.gz</code> suffix.
 */
public class DumpEntry extends ExportEntry {

    /**
     * Global switch that every constructor reads; setting it to false silences the
     * compression-mismatch warning for entries built afterwards.
     */
    public static boolean warnOnCompressionMismatch = true;

    protected static final List<String> COMPRESSION_EXTENSIONS = Arrays.asList(".gz");
    protected static final List<String> METADATA_EXTENSIONS = Arrays.asList(".metadata.json");
    protected static final List<String> BSON_EXTENSIONS = Arrays.asList(".bson");

    /**
     * Directory two levels above the file, that is, the parent of the database directory.
     */
    protected Path root;
    public final boolean zipped;
    public final boolean hasMetadata;

    protected DumpEntry(Path root, String db, String col, boolean zip, boolean hasMetadata, Path file) {
        super(db, col, file);
        this.root = root;
        this.zipped = zip;
        this.hasMetadata = hasMetadata;

        // Compares the result of Compression.isCompressed(file) with the flag derived from the
        // name, so a file named orders.bson.gz that is reported as uncompressed logs a warning.
        if (warnOnCompressionMismatch && Compression.isCompressed(file) != zip) {
            Logger.warn("Compression of {0} is incompatible with its name extension (declared zip={1}", getFile(), zip);
        }
    }

    /**
     * The path needs at least two name elements, the file and its database directory; a
     * single-element path makes getName throw IllegalArgumentException as well. Example:
     * dump/shop/orders.metadata.json.gz gives ext .gz, prefix orders.metadata.json, meta
     * .metadata.json, collection orders, database shop and root dump.
     */
    static DumpEntry parseDumpEntry(Path file) throws IllegalArgumentException {
        // zipped ?
        String ext = COMPRESSION_EXTENSIONS.stream()
                .filter(e -> file.toString().endsWith(e))
                .findAny()
                .orElse("");
        // Without a compression suffix ext is empty, so the prefix below is the whole file name.
        boolean zipped = !ext.isEmpty();

        int i = file.getNameCount();
        String colExt = file.getName(i - 1).toString();
        String db = file.getName(i - 2).toString();
        String prefix = colExt.substring(0, colExt.length() - ext.length());

        String meta = METADATA_EXTENSIONS.stream()
                .filter(prefix::endsWith)
                .findAny()
                .orElse("");
        boolean hasMetadata = !meta.isEmpty();

        // The metadata suffix is tried first; only when it is absent is .bson tried, and a .bson
        // match leaves hasMetadata false.
        if (meta.isEmpty()) {
            meta = BSON_EXTENSIONS.stream()
                    .filter(prefix::endsWith)
                    .findAny()
                    .orElse("");
        }

        if (meta.isEmpty()) {
            throw new IllegalArgumentException(file + " is unrelated to mongodump/mongorestore");
        }

        // prefix already lacks the compression suffix, so cutting meta's length off it leaves the
        // bare collection name, e.g. 20 - 14 = 6 characters for orders.metadata.json.
        String col = colExt.substring(0, prefix.length() - meta.length());
        return new DumpEntry(file.getParent().getParent(), db, col, zipped, hasMetadata, file);
    }

    /**
     * Returns the absolute path of the database of this file.
     */
    public Path getDatabasePath() {
        return Paths.get(root.toString(), getDbName()).normalize().toAbsolutePath();
    }

    /**
     * Whether the underlying file is compressed.
     */
    @Override
    public boolean isZipped() {
        return zipped;
    }

    /**
     * The root and the file are ignored, so entries for the same database and collection from
     * different dump roots are equal. The exact class check keeps an OplogEntry distinct from a
     * DumpEntry.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !obj.getClass().equals(this.getClass())) {
            return false;
        }
        final DumpEntry other = (DumpEntry) obj;
        return Objects.equals(this.zipped, other.zipped)
                && Objects.equals(this.hasMetadata, other.hasMetadata)
                && Objects.equals(this.getDbName(), other.getDbName())
                && Objects.equals(this.getColName(), other.getColName());
    }

    @Override
    public int hashCode() {
        // Includes the runtime class to stay consistent with equals, which requires identical
        // classes.
        return Objects.hash(zipped, hasMetadata, getDbName(), getColName(), this.getClass());
    }
}
