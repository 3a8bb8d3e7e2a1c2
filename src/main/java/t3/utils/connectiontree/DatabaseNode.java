/*
 * The middle level of the connection tree for one database name. The first getChildren call reads
 * collection names and then view names from the connection, so collections come before views in
 * the list. Both kinds of child get this node as parent and share its connection.
 */
package t3.utils.connectiontree;

import java.util.ArrayList;
import java.util.List;

import t3.utils.connman.ViewNode;

/**
 * A database; its children are its collections, then its views.
 */
public class DatabaseNode extends TreeNode {

    private final String databaseName;

    DatabaseNode(ConnectionNode parent, String databaseName) {
        super(parent.getConnection(), parent);
        this.databaseName = databaseName;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    @Override
    public String getName() {
        return databaseName;
    }

    @Override
    public String getImagePath() {
        return "/t3/utils/fc/connection/16x16/database.png";
    }

    /**
     * Answering true needs no server call, so the expander appears at once; an empty database
     * still shows one until it is opened.
     */
    @Override
    public boolean hasChildren() {
        return true;
    }

    @Override
    protected List<TreeNode> loadChildren() {
        final List<TreeNode> children = new ArrayList<>();
        for (String name : getConnection().getCollectionNames(databaseName)) {
            children.add(new CollectionNode(this, name));
        }
        for (String name : getConnection().getViewNames(databaseName)) {
            children.add(new ViewNode(this, name));
        }
        return children;
    }
}
