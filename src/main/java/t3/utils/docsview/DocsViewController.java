package t3.utils.docsview;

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
    public void runTransfer(t3.utils.transfer.pipeline.job.TransferJob a_job, TaskHandle a_handle)
    {
        t3.utils.jobs.Services.INSTANCE.getJobRunner().submit(a_job, a_handle);
    }

    /**
     * Starts mongodump for a BSON export of the unit; the task follows it.
     */
    public ExportProxy startBsonExport(t3.utils.connman.Connection a_connection, app.utils.export.ExportUnit a_unit,
                                       t3.options.ToolOptionChecker a_checker, t3.utils.tasks.Task a_task)
        throws java.io.IOException
    {
        return t3.utils.tools.BsonExport.start(a_connection, a_unit, a_task);
    }
}
