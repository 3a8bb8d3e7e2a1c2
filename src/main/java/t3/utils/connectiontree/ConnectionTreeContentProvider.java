package t3.utils.connectiontree;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;

import t3.utils.connman.Connection;

/**
 * Content of a connection tree. The input is a list of {@link ConnectionNode}s; the nodes below
 * them are read from their servers as they are opened.
 */
public class ConnectionTreeContentProvider implements ITreeContentProvider {

    private final TreeViewer viewer;
    final Display display;

    public ConnectionTreeContentProvider(TreeViewer viewer, Display display) {
        this.viewer = viewer;
        this.display = display;
    }

    @Override
    public Object[] getElements(Object input) {
        return ((List<?>) input).toArray();
    }

    @Override
    public Object[] getChildren(Object parent) {
        return ((TreeNode) parent).getChildren().toArray();
    }

    @Override
    public Object getParent(Object element) {
        return ((TreeNode) element).getParent();
    }

    @Override
    public boolean hasChildren(Object element) {
        return ((TreeNode) element).hasChildren();
    }

    /** Selects and shows a collection of a connection that is a root of the tree. */
    public void selectCollection(Connection connection, String database, String collection) {
        for (Object root : getElements(viewer.getInput())) {
            if (((TreeNode) root).getConnection() != connection) {
                continue;
            }
            for (TreeNode db : ((TreeNode) root).getChildren()) {
                if (!db.getName().equals(database)) {
                    continue;
                }
                for (TreeNode node : db.getChildren()) {
                    if (node instanceof CollectionNode && node.getName().equals(collection)) {
                        viewer.setSelection(new StructuredSelection(node), true);
                        return;
                    }
                }
            }
        }
    }
}
