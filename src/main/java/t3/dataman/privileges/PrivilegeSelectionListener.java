package t3.dataman.privileges;

import java.util.List;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

import t3.utils.roles.tree.PrivilegeNode;

/**
 * Defines the listener that is notified whenever a selection is made in the tree viewer. This listener ensures that the
 * appropriate buttons are enabled in the view.
 */
class PrivilegeSelectionListener implements ISelectionChangedListener {

    /** Member variable containing the associated privilege view */
    final PrivilegeView view;


    /**
     * Initializes this object with the specified privilege view.
     *
     * @param view The associated privilege view
     */
    PrivilegeSelectionListener(PrivilegeView view) {
        this.view = view;
    }


    @Override
    public void selectionChanged(SelectionChangedEvent event) {
        // In this mode the buttons are left as they are, and no selection change updates their
        // state.
        if (view.viewMode == PrivilegeViewMode.VIEW_2_6) {
            return;
        }

        IStructuredSelection selection = (IStructuredSelection) view.treeViewer.getSelection();
        // Edit needs exactly one selected element, and that element must be a privilege node.
        boolean editButtonEnabled = selection.size() == 1 && selection.getFirstElement() instanceof PrivilegeNode;

        boolean removeButtonEnabled = selection.size() > 0;
        List selectionList = selection.toList();

        // Remove needs a non-empty selection made only of privilege nodes. A single action node
        // disables it, so the loop stops at the first one.
        for (Object object : selectionList) {
            removeButtonEnabled = removeButtonEnabled && (object instanceof PrivilegeNode);

            if (!removeButtonEnabled) {
                break;
            }
        }

        view.editButton.setEnabled(editButtonEnabled);
        view.removeButton.setEnabled(removeButtonEnabled);
    }

}
