package app.utils.gui;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.swt.widgets.Display;

/**
 * Gives the entries' children as TreeEntryNode objects. After the top level is given out, it
 * completes the owner's loaded future; it does so later on the UI thread, because setInput
 * replaces that future after the viewer has asked for the top level.
 */
class TreeEntryContentProvider implements ITreeContentProvider {

    private final ItemTreeComposite owner;

    TreeEntryContentProvider(ItemTreeComposite owner) {
        this.owner = owner;
    }

    @Override
    public Object[] getElements(Object input) {
        Object[] elements = getChildren(input);
        Display.getDefault().asyncExec(() -> owner.loaded.complete(null));
        return elements;
    }

    @Override
    public Object[] getChildren(Object parent) {
        TreeEntryNode node = (TreeEntryNode) parent;
        if (node.entry == null) {
            return new Object[0];
        }
        return node.entry.getChildren().stream().map(child -> new TreeEntryNode(child, node)).toArray();
    }

    @Override
    public Object getParent(Object element) {
        return ((TreeEntryNode) element).parent;
    }

    @Override
    public boolean hasChildren(Object element) {
        TreeEntryNode node = (TreeEntryNode) element;
        return node.entry != null && !node.entry.getChildren().isEmpty();
    }
}
