/*
 * Base composite for tabs bound to one server connection, which is given at construction and
 * cannot be replaced afterwards; each subclass names the database it works on and supplies the
 * TabIdentity that tells its tab apart.
 */
package t3.utils.widgets.tabs;

import org.eclipse.swt.widgets.Composite;

import t3.utils.connman.ServerConnection;
import t3.utils.identity.TabIdentity;

/**
 * A tab working on a connection.
 */
public abstract class ConnectionTab extends Composite {

    private final ServerConnection connection;

    protected ConnectionTab(Composite parent, int style, ServerConnection connection) {
        super(parent, style);
        this.connection = connection;
    }

    public ServerConnection getConnection() {
        return connection;
    }

    public abstract String getDatabase();

    public abstract TabIdentity getIdentity();
}
