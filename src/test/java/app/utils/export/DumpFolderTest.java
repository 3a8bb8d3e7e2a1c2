/*
 * Builds a small dump folder tree and checks what DumpFolder.scan reports: one oplog file at the
 * root, and in the shop folder plain, metadata-backed and gzipped BSON files beside an unrelated
 * text file. Order and flags of the four entries are asserted, and scanning the subfolder or an
 * empty folder narrows the result.
 */
package app.utils.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DumpFolderTest {

    @Test
    void readsTheEntriesOfADumpFolder(@TempDir Path dir) throws Exception {
        Path shop = Files.createDirectories(dir.resolve("shop"));
        Files.write(shop.resolve("orders.bson"), new byte[] {5, 0, 0, 0, 0});
        Files.write(shop.resolve("orders.metadata.json"), "{}".getBytes());
        // Written through GZIPOutputStream so the file is really compressed, and the try block
        // closes the stream so the gzip trailer is written before the scan.
        try (OutputStream out = new GZIPOutputStream(Files.newOutputStream(shop.resolve("users.bson.gz")))) {
            out.write(new byte[] {5, 0, 0, 0, 0});
        }
        Files.write(shop.resolve("notes.txt"), "x".getBytes());
        Files.write(dir.resolve("oplog.bson"), new byte[] {5, 0, 0, 0, 0});

        // The assertions below rely on a fixed order: the root oplog first, then an entry with
        // neither metadata nor compression, then one with metadata, then the zipped one.
        List<DumpEntry> entries = DumpFolder.scan(dir);
        assertEquals(4, entries.size());
        DumpEntry oplog = entries.get(0);
        assertTrue(oplog.isOplog() && !oplog.isCollection() && !oplog.isZipped());
        assertFalse(entries.get(1).hasMetadata || entries.get(1).isZipped());
        assertTrue(entries.get(2).hasMetadata);
        assertTrue(entries.get(3).isZipped());

        // Scanning shop directly gives three entries, since oplog.bson lies in the parent folder;
        // an empty folder gives an empty list.
        assertEquals(3, DumpFolder.scan(shop).size());
        assertTrue(DumpFolder.scan(Files.createDirectories(dir.resolve("empty"))).isEmpty());
    }
}
