package t3.dataman.aggregation;

import java.time.Instant;

/** One executed aggregation script and when it ran. */
class QueryHistoryEntry {

    final String script;
    final Instant time;

    QueryHistoryEntry(final String script, final Instant time) {
        this.script = script;
        this.time = time;
    }

} // QueryHistoryEntry
