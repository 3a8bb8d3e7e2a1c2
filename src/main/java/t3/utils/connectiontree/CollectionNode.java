/*
 * A leaf of the connection tree naming one collection; it takes its database's connection and,
 * keeping TreeNode's hasChildren, never shows children.
 */
package t3.utils.connectiontree;

/**
 * A collection of a database.
 */
public class CollectionNode extends TreeNode {

    private final String name;

    CollectionNode(DatabaseNode parent, String name) {
        super(parent.getConnection(), parent);
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public DatabaseNode getDatabase() {
        return (DatabaseNode) getParent();
    }

    @Override
    public String getImagePath() {
        return "/t3/utils/fc/connection/16x16/collection.png";
    }
}
