package t3.dataman.privileges;

import java.util.Collection;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

import t3.utils.roles.tree.PrivilegeNode;

/**
 * Defines a content provider that either retrieves the elements of a collection or the children of a
 * {@link PrivilegeNode}. This class is used in conjunction with the privileges tree viewer.
 */
public class PrivilegeTreeContentProvider implements ITreeContentProvider {

    @Override
    public Object[] getElements(Object element) {
        // Only a Collection input produces root elements; any other input, including null, yields
        // an empty tree.
        if (element instanceof Collection) {
            Collection collection = (Collection) element;
            return collection.toArray();
        }

        return new Object[0];
    }
    

    @Override
    public Object[] getChildren(Object element) {
        // Only privilege nodes expand. Action nodes and anything else are leaves, and hasChildren
        // follows the same rule.
        if (element instanceof PrivilegeNode) {
            PrivilegeNode privilegeNode = (PrivilegeNode) element;
            return privilegeNode.getChildren().toArray();
        }

        return new Object[0];
    }
    

    @Override
    public Object getParent(Object element) {
        // Parents are not tracked, so null is returned for every element.
        return null;
    }


    @Override
    public boolean hasChildren(Object element) {
        if (element instanceof PrivilegeNode) {
            PrivilegeNode privilegeNode = (PrivilegeNode) element;
            return privilegeNode.getChildren().size() > 0;
        }

        return false;
    }


    @Override
    public void dispose() {

    }


    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

    }

}
