package app.utils.gui;

import java.util.Objects;

/** A TreeEntry in the viewer. Nodes are equal when their entries are equal, whatever the parent. */
class TreeEntryNode {

    final TreeEntry entry;

    final TreeEntryNode parent;

    TreeEntryNode(TreeEntry entry, TreeEntryNode parent) {
        this.entry = entry;
        this.parent = parent;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof TreeEntryNode && Objects.equals(entry, ((TreeEntryNode) other).entry);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(entry);
    }
}
