package t3.utils.jobs;

import app.utils.NamedThread;
import t3.utils.docsview.TaskHandle;
import t3.utils.transfer.pipeline.job.TransferJob;

/**
 * Runs transfer jobs, each on its own background thread.
 */
public class JobRunner {

    public Thread submit(TransferJob job, TaskHandle handle) {
        Thread thread = new NamedThread(() -> job.run(handle), "Transfer job");
        thread.start();
        return thread;
    }
}
