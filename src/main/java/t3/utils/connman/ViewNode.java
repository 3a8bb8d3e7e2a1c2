/*
 * Represents a database view as a connection-tree node that holds its database and view name. The
 * public constructor takes the connection and database from a DatabaseNode parent. The
 * package-private one builds a node with no parent straight from a connection, as
 * ServerConnection.findViewNode does.
 */
package t3.utils.connman;

import t3.utils.connectiontree.DatabaseNode;
import t3.utils.connectiontree.TreeNode;

/**
 * A view of a database, in the connection tree or found with
 * {@link ServerConnection#findViewNode(String, String)}.
 */
public class ViewNode extends TreeNode {

    public final String database;

    public final String name;

    public ViewNode(DatabaseNode parent, String name) {
        super(parent.getConnection(), parent);
        this.database = parent.getDatabaseName();
        this.name = name;
    }

    ViewNode(ServerConnection connection, String database, String name) {
        super(connection, null);
        this.database = database;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getDatabaseName() {
        return database;
    }

    @Override
    public String getImagePath() {
        return "/t3/utils/fc/connection/16x16/view.png";
    }
}
