/*
 * Keeps the aggregation scripts that were run, oldest first, in one shared instance backed by a
 * JSON file in the user's home folder. The file is read once, when the instance is created. Each
 * add or clear writes the whole list back, so the list in memory and the file stay in step. The
 * accessors synchronize on the instance, and readers get a copy of the list.
 */
package t3.dataman.aggregation;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import org.pmw.tinylog.Logger;

import com.google.gson.Gson;

/**
 * The scripts run in any aggregation editor, oldest first, kept in
 * ~/.t3dataman/aggregation-history.json (the 100 newest).
 */
final class QueryHistory {

    static final int MAX_ENTRIES = 100;

    private static QueryHistory instance;

    private final File file;

    private final List<QueryHistoryEntry> entries = new ArrayList<>();

    /** The form an entry takes in the file. */
    static final class Stored {
        String script;
        long time;
    }

    QueryHistory(final File file) {
        this.file = file;
        if (file.isFile()) {
            try {
                // Gson turns the JSON array into Stored objects. A file that cannot be read or
                // parsed only logs a warning.
                final Stored[] stored = new Gson().fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), Stored[].class);
                for (final Stored s : stored) {
                    entries.add(new QueryHistoryEntry(s.script, Instant.ofEpochMilli(s.time)));
                }
            } catch (final Exception e) {
                Logger.warn(e, "Cannot read the query history {}", file);
            }
        }
    }

    static synchronized QueryHistory getInstance() {
        if (instance == null) {
            instance = new QueryHistory(new File(new File(System.getProperty("user.home"), ".t3dataman"), "aggregation-history.json"));
        }
        return instance;
    }

    synchronized void add(final QueryHistoryEntry entry) {
        entries.add(entry);
        // Entries are dropped from the front, oldest first. With 100 entries stored, adding one
        // removes entry 0 and keeps 100.
        while (entries.size() > MAX_ENTRIES) {
            entries.remove(0);
        }
        save();
    }

    synchronized List<QueryHistoryEntry> getEntries() {
        // Callers get a copy, so they can iterate over it while another thread adds entries.
        return new ArrayList<>(entries);
    }

    synchronized void clear() {
        entries.clear();
        save();
    }

    /**
     * Only add and clear call this, and both are synchronized, so the list cannot change while it
     * is written.
     */
    private void save() {
        final List<Stored> stored = new ArrayList<>();
        for (final QueryHistoryEntry entry : entries) {
            final Stored s = new Stored();
            s.script = entry.script;
            s.time = entry.time.toEpochMilli();
            stored.add(s);
        }
        try {
            // The folder is created on the first save. A write failure only logs a warning and
            // keeps the list in memory.
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), new Gson().toJson(stored).getBytes(StandardCharsets.UTF_8));
        } catch (final IOException e) {
            Logger.warn(e, "Cannot write the query history {}", file);
        }
    }

} // QueryHistory
