package app.utils.export;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Reads the entries of a mongodump folder: &lt;root&gt;/&lt;db&gt;/&lt;collection&gt;.bson[.gz] and
 * .metadata.json[.gz], and the oplog.bson[.gz] at the root. A database folder (&lt;root&gt;/&lt;db&gt;)
 * may be given instead of the root.
 */
public final class DumpFolder {

    private DumpFolder() {
    }

    /** The entries found, empty when the folder holds no dump; other files are left out. */
    public static List<DumpEntry> scan(Path folder) throws IOException {
        List<DumpEntry> entries = new ArrayList<>();
        List<Path> files;
        try (Stream<Path> walk = Files.walk(folder, 2)) {
            files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        for (Path file : files) {
            String name = file.getFileName().toString();
            if (file.getParent().equals(folder) && (name.equals("oplog.bson") || name.equals("oplog.bson.gz"))) {
                entries.add(new OplogEntry(folder, "", file));
            } else {
                try {
                    entries.add(DumpEntry.parseDumpEntry(file));
                } catch (IllegalArgumentException e) {
                    // not a dump file
                }
            }
        }
        return entries;
    }
}
