package t3.utils.connectiontree;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import t3.utils.connman.Connection;
import t3.utils.connman.ServerConnection;

/**
 * A node of the connection tree: a server, a database, a collection or a view. Children are read
 * from the server when first asked for and kept until {@link #refresh()}.
 */
public abstract class TreeNode {

    private final ServerConnection connection;
    private final TreeNode parent;
    private List<TreeNode> children;

    protected TreeNode(ServerConnection connection, TreeNode parent) {
        this.connection = connection;
        this.parent = parent;
    }

    public Connection getConnection() {
        return (Connection) connection;
    }

    public TreeNode getParent() {
        return parent;
    }

    public abstract String getName();

    /** The classpath path of the node's 16x16 icon. */
    public abstract String getImagePath();

    public boolean hasChildren() {
        return false;
    }

    protected List<TreeNode> loadChildren() {
        return Collections.emptyList();
    }

    public synchronized List<TreeNode> getChildren() {
        if (children == null) {
            children = loadChildren();
        }
        return children;
    }

    /** Forgets the children, so the next look reads them from the server again. */
    public synchronized void refresh() {
        children = null;
    }

    /** Nodes are equal when they name the same object of the same connection. */
    @Override
    public boolean equals(Object other) {
        return other != null && other.getClass() == getClass() && ((TreeNode) other).connection == connection
                && Objects.equals(((TreeNode) other).getPath(), getPath());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass(), System.identityHashCode(connection), getPath());
    }

    private String getPath() {
        return parent == null ? getName() : parent.getPath() + "/" + getName();
    }

    @Override
    public String toString() {
        return getName();
    }
}
