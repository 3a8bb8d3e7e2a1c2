/*
 * The root of one connection's branch, labelled with the connection's display name. It always
 * reports children, so the viewer shows an expander before anything is read. The first getChildren
 * call asks the server for its database names and makes one DatabaseNode per name, in the order
 * returned.
 */
package t3.utils.connectiontree;

import java.util.ArrayList;
import java.util.List;

import t3.utils.connman.ServerConnection;

/**
 * The root node of one connection; its children are the server's databases.
 */
public class ConnectionNode extends TreeNode {

    ConnectionNode(ServerConnection connection) {
        super(connection, null);
    }

    /**
     * The public way to create a root, since the constructor is package-private.
     */
    public static ConnectionNode of(ServerConnection connection) {
        return new ConnectionNode(connection);
    }

    @Override
    public String getName() {
        return getConnection().getDisplayName();
    }

    @Override
    public String getImagePath() {
        return "/t3/utils/fc/connection/16x16/database_server.png";
    }

    @Override
    public boolean hasChildren() {
        return true;
    }

    @Override
    protected List<TreeNode> loadChildren() {
        final List<TreeNode> databases = new ArrayList<>();
        for (String name : getConnection().getDatabaseNames()) {
            databases.add(new DatabaseNode(this, name));
        }
        return databases;
    }
}
