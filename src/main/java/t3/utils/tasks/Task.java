package t3.utils.tasks;

import java.io.File;
import java.util.function.Consumer;
import java.util.function.Function;

import t3.utils.docsview.ExportProxy;
import t3.utils.docsview.JobListener;

/**
 * A background task shown in the task list: a title, info lines, and its state. Setting the target
 * file does not end the task; only done (or fail) does.
 */
public class Task implements JobListener {

    public enum State { RUNNING, DONE, FAILED }

    final String title;
    final String[] info;
    final StringBuilder log = new StringBuilder();
    int bufferSize = 131072;
    Function<String, Void> messageHandler;
    Consumer<Throwable> errorHandler;
    TaskManager manager;
    volatile State state = State.RUNNING;
    volatile long count;
    volatile File targetFile;
    volatile ExportProxy proxy;
    volatile boolean simplifiedProgress;

    public Task(String title, String... info) {
        this.title = title;
        this.info = info;
        for (String line : info) {
            log(line);
        }
    }

    /** The work of a task started through TaskUi; export tasks are driven by their job instead. */
    public void run() throws Exception {
    }

    public String getTitle() {
        return title;
    }

    public State getState() {
        return state;
    }

    public synchronized String getLog() {
        return log.toString();
    }

    public void setTargetFile(File file) {
        this.targetFile = file;
        changed();
    }

    /** Names the file the running task writes; the task ends when its job reports done. */
    public void complete(File file) {
        setTargetFile(file);
    }

    public void attach(ExportProxy proxy) {
        this.proxy = proxy;
    }

    /** With simplified progress the list shows the count only every 1000 documents. */
    public void setSimplifiedProgress(boolean simplifiedProgress) {
        this.simplifiedProgress = simplifiedProgress;
    }

    public void fail(String message, Exception e) {
        log(message + ": " + e);
        state = State.FAILED;
        changed();
        if (errorHandler != null) {
            errorHandler.accept(e);
        }
    }

    @Override
    public void progress(long count) {
        this.count = count;
        if (!simplifiedProgress || count % 1000 == 0) {
            changed();
        }
    }

    @Override
    public void done(Throwable error) {
        if (error != null) {
            fail("Error", error instanceof Exception ? (Exception) error : new RuntimeException(error));
            return;
        }
        log("Done: " + count + " documents" + (targetFile != null ? " -> " + targetFile : ""));
        state = State.DONE;
        changed();
        if (messageHandler != null) {
            messageHandler.apply("Done");
        }
    }

    public synchronized void log(String line) {
        log.append(line).append('\n');
        if (log.length() > bufferSize) {
            log.delete(0, log.length() - bufferSize);
        }
    }

    public String getStatusText() {
        switch (state) {
            case RUNNING:
                return "Running: " + count + " documents";
            case DONE:
                return "Done: " + count + " documents";
            default:
                return "Failed";
        }
    }

    void changed() {
        if (manager != null) {
            manager.changed();
        }
    }
}
