/*
 * Abstract document-view panel tied to one DataSource. It takes its panel manager from that source
 * and removes itself from the manager when disposed. setDocumentSource first hands the source to
 * the superclass and then fills the connection panel with host, database, user and collection.
 * createConnectionPanel must run before updateConnection or applyConnectionTo is given a non-null
 * source, because connectionPanel starts as null. cancelCurrentOperation stops a background
 * operation through the data source. Failing that, it stops the current foreground task through
 * the task manager.
 */
package t3.utils.querybar;

import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import app.utils.QuerySource;
import t3.utils.connman.ConnectionTabs;
import t3.utils.widgets.WidgetUtils;
import t3.utils.docsview.DocumentViewPanel;

/**
 * Document panel that shows the connection details of its query.
 *
 */
public abstract class QueryPanelBase extends DocumentViewPanel
{
    protected final DataSource dataSource;
    protected t3.dataman.ui.ViewFactory connectionPanel = null;

    public QueryPanelBase(Composite a_parent, int a_style, final DataSource a_source, ConnectionTabs a_tabFolder)
    {
        super(a_parent, a_style, a_source);

        dataSource = a_source;
        panelManager = dataSource.getPanelManager();

        setTabFolder(a_tabFolder);

        // The listener reads panelManager when it fires, not when it is registered, and skips
        // removal if the field is null then.
        addDisposeListener(event ->
                           {
                               if (panelManager != null)
                               {
                                   panelManager.removePanel(QueryPanelBase.this);
                               }
                           });
    }

    protected void createConnectionPanel(Composite a_parent)
    {
        connectionPanel = t3.dataman.ui.ViewFactory.create(a_parent);
    }


    @Override
    public void refreshOnFocus()
    {
        super.refreshOnFocus();

        dataSource.setActiveShell(getShell());
    }


    /**
     * Cancels the current operation
     */
    @Override
    protected void cancelCurrentOperation()
    {
        // A background operation takes precedence over a foreground task. On this path no
        // confirmation is asked and onTaskCancelled is not called.
        if (backgroundOp != null)
        {
            Logger.debug("Cancelling background op " + backgroundOp.getTask());
            dataSource.cancelTask(backgroundOp.getTask());
        }
        else if (getCurrentTask() != null)
        {
            // When confirmCancel is set and the user declines, the method returns and the task
            // keeps running.
            if (confirmCancel && !WidgetUtils.askToCancel(getShell()))
            {
                return;
            }

            Logger.debug("Cancelling task " + getCurrentTask());
            taskManager.cancel(getCurrentTask());

            onTaskCancelled();
        }
    }


    public void updateConnection(QuerySource a_qs)
    {
        if (a_qs != null)
        {
            // The host is an empty string when there is no connection info.
            connectionPanel.setHost(getConnectionInfo() != null ? getConnectionInfo().getHostDescription() : "");
            connectionPanel.setDatabase(a_qs.getDatabase());
            connectionPanel.setUser(getUserName());
            // A null collection and an empty one both show as an empty string.
            if (a_qs.getCollection() != null && !a_qs.getCollection().isEmpty())
            {
                connectionPanel.setCollection(a_qs.getCollection());
            }
            else
            {
                connectionPanel.setCollection("");
            }
            connectionPanel.layout(true, true);

            if (!WidgetUtils.isDisposed(statusLabel))
            {
                // Only a limit of exactly 1 changes the label text and sets singleDocumentFound.
                // Any other limit leaves both as they were. The whole step is skipped if the label
                // is already disposed.
                if (a_qs.getQuery().getLimit() == 1)
                {
                    statusLabel.setText("Found a document");

                    singleDocumentFound = true;
                }
            }
        }
    }


    @Override
    public void setDocumentSource(QuerySource a_qs, boolean a_updateTableFilters)
    {
        // A disposed panel ignores the new source, so neither the superclass update nor
        // updateConnection runs.
        if (isDisposed())
        {
            return;
        }
        super.setDocumentSource(a_qs, a_updateTableFilters);

        updateConnection(a_qs);
    }


    /**
     * Returns an empty string when either the connection info or its user is missing.
     */
    protected String getUserName()
    {
        String userName = "";
        if (getConnectionInfo() != null && getConnectionInfo().getUser() != null)
        {
            userName = getConnectionInfo().getUser().getName();
        }

        return userName;
    }


    protected void applyConnectionTo(t3.utils.info.ConnectionDisplay a_target)
    {
        a_target.attach(connectionPanel);
    }
}
