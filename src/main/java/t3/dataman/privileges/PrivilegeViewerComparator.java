package t3.dataman.privileges;

import org.eclipse.jface.viewers.ViewerComparator;

import t3.utils.roles.tree.PrivilegeNode;

/**
 * Defines the class that is used in conjunction with the tree viewer, applying a comparison between different
 * objects.
 */
class PrivilegeViewerComparator extends ViewerComparator {

    /** Member variable containing the associated privilege view */
    final PrivilegeView view;


    /**
     * Initializes this object with the specified privilege view.
     *
     * @param view The associated privilege view
     */
    PrivilegeViewerComparator(PrivilegeView view) {
        this.view = view;
    }


    @Override
    public int category(Object element) {
        // Categories sort ascending before labels: global privileges 0, database privileges 1,
        // other privileges 2, and every non-privilege element 3.
        if (element instanceof PrivilegeNode) {
            PrivilegeNode node = (PrivilegeNode) element;

            if (node.getPrivilege().isGlobal()) {
                return 0;
            }

            return node.getPrivilege().isDatabase() ? 1 : 2;
        }

        return 3;
    }

}
