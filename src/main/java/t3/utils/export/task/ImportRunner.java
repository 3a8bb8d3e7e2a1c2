/*
 * Starts imports as tasks in the window's task list and does the work on a background thread. Both
 * entry points create and open the task first, then hand a document reader and a collection
 * destination to a TransferJob that reports to that task. A collection import first opens the
 * saved connections by id on that thread.
 */
package t3.utils.export.task;

import java.util.UUID;

import com.google.common.util.concurrent.ListenableFuture;

import app.utils.NamedThread;
import app.utils.export.ImportMode;
import t3.dataman.ui.AppWindow;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionManager;
import t3.utils.docsview.TaskHandle;
import t3.utils.progress.ProgressTask;
import t3.utils.transfer.pipeline.job.TransferJob;
import t3.utils.transfer.pipeline.output.CollectionDestination;
import t3.utils.transfer.pipeline.reader.CursorReader;
import t3.utils.transfer.pipeline.reader.DocumentReader;

/**
 * Runs imports in the background as tasks of the window's task list: a collection copied into
 * another, or the documents of a file.
 */
public final class ImportRunner {

    private ImportRunner() {
    }

    /** Opens the saved connections of the config and copies its source collection into its target. */
    public static void run(ImportTaskConfig config) {
        ImportSource source = config.getSource();
        ImportTarget target = config.getTarget();
        ProgressTask task = startTask("Import into " + target.getDatabase() + "." + target.getCollection(),
                "From " + source.getDatabase() + "." + source.getCollection(), target.getImportMode().toLongDescription());
        // The connections are opened on this thread, so a slow connect does not block the caller.
        // Failures to connect or to start the copy end the task with the exception.
        new NamedThread(() -> {
            try {
                copy(open(source.getConnectionId()), open(target.getConnectionId()), config, task);
            } catch (Exception e) {
                task.done(e);
            }
        }, "Import").start();
    }

    /** Inserts the reader's documents into the collection. */
    public static void runFile(String fileName, DocumentReader reader, Connection target, String database, String collection, ImportMode mode) {
        ProgressTask task = startTask("Import into " + database + "." + collection, "From " + fileName, mode.toLongDescription());
        new NamedThread(() -> transfer(fileName, reader, target, database, collection, mode, task), "Import").start();
    }

    private static ProgressTask startTask(String title, String... info) {
        ProgressTask task = AppWindow.getInstance().getTaskManager().createTask(null, null, null, title, 131072, info);
        AppWindow.getInstance().getTaskManager().open(task);
        return task;
    }

    private static Connection open(UUID id) throws Exception {
        // A null id, or an id the manager no longer knows, gives the same error. get blocks until
        // the connection is made and rethrows a connect failure.
        ListenableFuture<? extends Connection> future = id == null ? null : ConnectionManager.getInstance().reuseOrConnect(id);
        if (future == null) throw new IllegalStateException("The saved connection no longer exists");
        return future.get();
    }

    static void copy(Connection source, Connection target, ImportTaskConfig config, TaskHandle handle) {
        ImportSource from = config.getSource();
        ImportTarget to = config.getTarget();
        // The source is read through an unfiltered find, so every document of the collection is
        // copied.
        transfer(from.getDatabase() + "." + from.getCollection(),
                new CursorReader(source.getDB(from.getDatabase()).getCollection(from.getCollection()).find()),
                target, to.getDatabase(), to.getCollection(), to.getImportMode(), handle);
    }

    static void transfer(String description, DocumentReader reader, Connection target, String database, String collection,
                         ImportMode mode, TaskHandle handle) {
        // The import mode is passed to the destination, and the job runs on the calling thread,
        // reporting progress and its end to the handle.
        new TransferJob(description, reader, new CollectionDestination(target, database, collection, mode, false)).run(handle);
    }
}
