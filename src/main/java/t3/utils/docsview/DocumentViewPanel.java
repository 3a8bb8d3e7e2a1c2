package t3.utils.docsview;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.pmw.tinylog.Logger;

import com.mongodb.DBObject;

import app.utils.QuerySource;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionTabs;
import t3.utils.querybar.DataSource;
import t3.utils.querybar.QueryPanelManager;

/**
 * A panel that loads documents from a query source into a docs view. Loads run off the UI thread
 * as tasks that can be cancelled; the status label tells how they went.
 */
public abstract class DocumentViewPanel extends Composite
{
    /**
     * A task that runs without blocking the panel's own task.
     */
    public static class BackgroundOp
    {
        private final Future<?> task;

        public BackgroundOp(Future<?> a_task)
        {
            task = a_task;
        }

        public Future<?> getTask()
        {
            return task;
        }
    }

    /**
     * Runs the panel's tasks one after the other on a worker thread.
     */
    public static class TaskRunner
    {
        private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r, "documents-query");
            thread.setDaemon(true);
            return thread;
        });

        public Future<?> submit(Runnable a_work)
        {
            return executor.submit(a_work);
        }

        public void cancel(Future<?> a_task)
        {
            a_task.cancel(true);
        }

        void shutdown()
        {
            executor.shutdownNow();
        }
    }

    private final DataSource source;
    protected QueryPanelManager panelManager;
    protected BackgroundOp backgroundOp;
    protected boolean confirmCancel;
    protected final TaskRunner taskManager = new TaskRunner();
    protected Label statusLabel;
    protected boolean singleDocumentFound;
    protected DocsView docsView;
    protected QuerySource documentSource;
    protected ConnectionTabs tabFolder;
    private Future<?> currentTask;

    public DocumentViewPanel(Composite a_parent, int a_style, DataSource a_source)
    {
        super(a_parent, a_style);
        source = a_source;
        addDisposeListener(e -> taskManager.shutdown());
    }

    public void setTabFolder(ConnectionTabs a_tabFolder)
    {
        tabFolder = a_tabFolder;
    }

    public void setDocsView(DocsView a_docsView)
    {
        docsView = a_docsView;
    }

    /**
     * Called when the panel's widgets get the focus.
     */
    public void refreshOnFocus()
    {
        // nothing to bring up to date here
    }

    protected Future<?> getCurrentTask()
    {
        return currentTask;
    }

    protected void cancelCurrentOperation()
    {
        if (currentTask != null)
        {
            taskManager.cancel(currentTask);
            onTaskCancelled();
        }
    }

    protected void onTaskCancelled()
    {
        currentTask = null;
        setStatus("Cancelled");
    }

    protected ConnectionInfo getConnectionInfo()
    {
        return source.getConnectionInfo();
    }

    /**
     * Shows the documents of the source, loading them in a task.
     */
    public void setDocumentSource(QuerySource a_qs, boolean a_updateTableFilters)
    {
        documentSource = a_qs;
        singleDocumentFound = false;
        setStatus("Loading...");
        start(() -> {
            List<DBObject> documents = a_qs.getQuery().find().toArray();
            return () -> {
                docsView.setDocuments(documents);
                if (!singleDocumentFound)
                {
                    setStatus(documents.size() + (documents.size() == 1 ? " document" : " documents"));
                }
            };
        }, false);
    }

    /**
     * Work that runs in a task and gives back what to do on the UI thread.
     */
    protected interface Work
    {
        Runnable run() throws Exception;
    }

    /**
     * Runs the work as the panel's task, or as a background op; errors go to the status label.
     */
    protected void start(Work a_work, boolean a_background)
    {
        Future<?>[] task = new Future<?>[1];
        task[0] = taskManager.submit(() -> {
            Runnable done;
            try
            {
                done = a_work.run();
            }
            catch (Exception ex)
            {
                Logger.error(ex, "Query failed");
                done = () -> setStatus("Error: " + ex.getMessage());
            }
            Runnable show = done;
            if (!isDisposed())
            {
                getDisplay().asyncExec(() -> {
                    if (isDisposed() || task[0].isCancelled())
                    {
                        return;
                    }
                    if (currentTask == task[0])
                    {
                        currentTask = null;
                    }
                    if (backgroundOp != null && backgroundOp.getTask() == task[0])
                    {
                        backgroundOp = null;
                    }
                    show.run();
                });
            }
        });
        if (a_background)
        {
            backgroundOp = new BackgroundOp(task[0]);
        }
        else
        {
            currentTask = task[0];
        }
    }

    protected void setStatus(String a_text)
    {
        if (statusLabel != null && !statusLabel.isDisposed())
        {
            statusLabel.setText(a_text);
            statusLabel.getParent().layout(true);
        }
    }
}
