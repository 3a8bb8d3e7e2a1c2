/*
 * Builds a mongodump command for one export unit, starts it, and follows it on a daemon thread
 * that feeds each printed line to the task's log and ends the task by the exit code. For a
 * query-result or selection export, the filter is written to a temporary JSON file passed as
 * --queryFile, which the thread deletes once mongodump has ended. The returned ExportProxy wraps
 * the started process.
 */
package t3.utils.tools;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

import com.mongodb.DBObject;

import app.utils.CommandOption;
import app.utils.export.ExportFormat;
import app.utils.export.ExportScope;
import app.utils.export.ExportUnit;
import app.utils.export.FileTarget;
import t3.utils.connman.ServerConnection;
import t3.utils.docsview.ExportProxy;
import t3.utils.export.formatoptions.CommandLineOptions;
import t3.utils.settings.AppSettings;
import t3.utils.tasks.Task;

/**
 * BSON export of one collection, query result or selection with mongodump, to an archive file
 * (--archive) or a folder (--out). A query or a selection goes to mongodump in a temporary
 * --queryFile.
 */
public final class BsonExport {
    /** mongodump's line at the end of the collection: "done dumping shop.orders (5 documents)" */
    private static final Pattern DUMPED = Pattern.compile("done dumping .* \\((\\d+) documents?\\)");

    private BsonExport() {
    }

    /**
     * Starts mongodump for the unit; its output goes to the task's log, and its end to the task.
     */
    public static ExportProxy start(ServerConnection connection, ExportUnit unit, Task task) throws IOException {
        // The query file must exist before the command is built, since its path is one of the
        // arguments.
        String query = query(unit);
        Path queryFile = null;
        if (query != null) {
            queryFile = Files.createTempFile("mongodump-query", ".json");
            Files.write(queryFile, query.getBytes(StandardCharsets.UTF_8));
        }
        List<String> command = command(AppSettings.getInstance().getToolSetting("mongodump").getPath(),
                connection, unit, queryFile);
        Process process = ToolRunner.start(command);
        // An effectively final copy for the lambda, since queryFile is reassigned above.
        Path temporary = queryFile;
        Thread thread = new Thread(() -> {
            try {
                int exitCode = ToolRunner.waitFor(process, line -> {
                    task.log(line);
                    Matcher dumped = DUMPED.matcher(line);
                    // Only mongodump's closing line for a collection carries a count, so progress
                    // jumps straight to the total: "(5 documents)" reports 5.
                    if (dumped.find()) {
                        task.progress(Long.parseLong(dumped.group(1)));
                    }
                });
                // A nonzero exit fails the task with the code in its log; only exit code 0 marks
                // it done.
                if (exitCode == 0) {
                    task.done(null);
                } else {
                    task.fail("mongodump failed", new IllegalStateException("exit code " + exitCode));
                }
            } catch (Exception e) {
                task.fail("mongodump failed", e);
            } finally {
                if (temporary != null) {
                    temporary.toFile().delete();
                }
            }
        }, "BsonExport");
        thread.setDaemon(true);
        thread.start();
        return new ExportProxy(process);
    }

    /** The query of a query-result or selection export, or null for a whole collection. */
    static String query(ExportUnit unit) {
        // A blank query string falls through, so the whole collection is dumped.
        if (unit.getScope() == ExportScope.CURRENT_QUERY_RESULT && StringUtils.isNotBlank(unit.getQueryString())) {
            return unit.getQueryString();
        }
        if (unit.getScope() == ExportScope.SELECTED_DOCUMENTS) {
            List<Object> ids = new ArrayList<>();
            for (Object document : unit.getSelectedDocuments()) {
                // Selected documents may be driver DBObjects or plain maps; only their _id values
                // are kept.
                ids.add(document instanceof DBObject ? ((DBObject) document).get("_id") : ((Map) document).get("_id"));
            }
            // Extended JSON keeps BSON types such as ObjectId, written as {"$oid": ...} inside the
            // $in list.
            return new Document("_id", new Document("$in", ids))
                    .toJson(JsonWriterSettings.builder().outputMode(JsonMode.EXTENDED).build());
        }
        return null;
    }

    static List<String> command(String executable, ServerConnection connection, ExportUnit unit, Path queryFile) {
        // Starts from the unit's own options and appends --db, --collection, the target and any
        // query file; ToolRunner writes each as name=value, giving --archive=/tmp/orders.archive
        // for an archive target and --out=<path> otherwise.
        CommandLineOptions options = new CommandLineOptions(((CommandLineOptions) unit.getOptions()).getOptions());
        options.add(new CommandOption("--db", unit.getDatabase()));
        options.add(new CommandOption("--collection", unit.getCollection()));
        String target = ((FileTarget) unit.getTarget()).getFile().toString();
        options.add(new CommandOption(unit.getExportFormat() == ExportFormat.BSON_ARCHIVE ? "--archive" : "--out", target));
        if (queryFile != null) {
            options.add(new CommandOption("--queryFile", queryFile.toString()));
        }
        return ToolRunner.command(executable, connection.getEntry(), options);
    }
}
