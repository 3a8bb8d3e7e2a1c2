package t3.utils.docsview;

import java.io.IOException;

import app.utils.export.ExportUnit;

import t3.options.ToolOptionChecker;
import t3.utils.connman.Connection;
import t3.utils.jobs.Services;
import t3.utils.tasks.Task;
import t3.utils.tools.BsonExport;
import t3.utils.transfer.pipeline.job.TransferJob;

/**
 * Runs the jobs of a docs view.
 */
public class DocsViewController
{
    protected final DocsView docsView;

    public DocsViewController(DocsView a_docsView)
    {
        docsView = a_docsView;
    }

    public DocsView getDocsView()
    {
        return docsView;
    }

    /**
     * Runs an export's transfer in the background; the task handle follows it.
     */
    public void runTransfer(TransferJob a_job, TaskHandle a_handle)
    {
        Services.INSTANCE.getJobRunner().submit(a_job, a_handle);
    }

    /**
     * Starts mongodump for a BSON export of the unit; the task follows it.
     */
    public ExportProxy startBsonExport(Connection a_connection, ExportUnit a_unit,
                                       ToolOptionChecker a_checker, Task a_task)
        throws IOException
    {
        return BsonExport.start(a_connection, a_unit, a_task);
    }
}
