package t3.utils.querybar;

import java.util.concurrent.Future;

import org.eclipse.swt.widgets.Shell;

import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ServerConnection;

/**
 * The collection (or view) a query panel reads, on its connection.
 */
public class DataSource
{
    private static final QueryPanelManager PANEL_MANAGER = new QueryPanelManager();

    private ServerConnection connection;
    private final String database;
    private final String collection;
    private Shell activeShell;

    public DataSource(ServerConnection a_connection, String a_database, String a_collection)
    {
        connection = a_connection;
        database = a_database;
        collection = a_collection;
    }

    public ServerConnection getConnection()
    {
        return connection;
    }

    /**
     * Sets the connection of a source whose tab was restored before its connection was open.
     */
    public void setConnection(ServerConnection a_connection)
    {
        connection = a_connection;
    }

    public String getDatabase()
    {
        return database;
    }

    public String getCollection()
    {
        return collection;
    }

    public ConnectionInfo getConnectionInfo()
    {
        return connection == null ? null : connection.getConnectionInfo();
    }

    public QueryPanelManager getPanelManager()
    {
        return PANEL_MANAGER;
    }

    /**
     * The shell dialogs about this source open on.
     */
    public void setActiveShell(Shell a_shell)
    {
        activeShell = a_shell;
    }

    public void cancelTask(Future<?> a_task)
    {
        a_task.cancel(true);
    }
}
