package t3.utils.docsview;

/**
 * Handle of a running MongoDB tool (mongodump, mongorestore): it can be cancelled.
 */
public class ExportProxy {
    private final Process process;

    public ExportProxy(Process process) {
        this.process = process;
    }

    public void cancel() {
        process.destroy();
    }
}
