package t3.dataman.privileges;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.gui.ActionMenuItem;
import t3.utils.roles.tree.ActionNode;
import t3.utils.roles.tree.PrivilegeNode;

/**
 * Defines the listener that is notified when the popup menu has just been opened and drawn for a selection in the
 * privileges tree.
 */
class PrivilegeMenuShownListener extends MenuAdapter {

    /** Member variable containing the associated privilege view */
    final PrivilegeView view;

    /** Member variable containing the menu that was selected. */
    final Menu menu;


    /**
     * Initializes this object with the specified privilege view and menu.
     *
     * @param view The associated privilege view
     * @param menu The selected menu
     */
    PrivilegeMenuShownListener(PrivilegeView view, Menu menu) {
        this.view = view;
        this.menu = menu;
    }


    @Override
    public void menuShown(MenuEvent e) {
        // Items are recreated on every show; the old ones are disposed first so entries do not
        // accumulate.
        MenuItem[] items = menu.getItems();

        for (MenuItem item : items) {
            item.dispose();
        }

        IStructuredSelection selection = (IStructuredSelection) view.treeViewer.getSelection();

        // Edit Privilege...
        ActionMenuItem editItem = new ActionMenuItem(menu, SWT.NONE);
        editItem.setText("Edit Privilege...");

        // Edit is never available in VIEW_2_6 mode. Otherwise it needs exactly one selected
        // privilege node.
        editItem.setEnabled(!view.viewMode.equals(PrivilegeViewMode.VIEW_2_6) &&
            selection.size() == 1 && selection.getFirstElement() instanceof PrivilegeNode);

        editItem.setAccelerator(SWT.CR);
        editItem.addSelectionListener(new EditPrivilegeMenuListener(this));

        // Remove Privilege
        ActionMenuItem removeItem = new ActionMenuItem(menu, SWT.NONE);
        removeItem.setText("Remove Privilege");
        // Menu removal is limited to a single privilege node. Removing several at once goes
        // through the button or the key listener.
        removeItem.setEnabled(!view.viewMode.equals(PrivilegeViewMode.VIEW_2_6) &&
            selection.size() == 1 && selection.getFirstElement() instanceof PrivilegeNode);

        // This is the same code the key listener treats as remove.
        removeItem.setAccelerator(SWT.DEL);
        removeItem.addSelectionListener(new RemovePrivilegeMenuListener(this));

        new MenuItem(menu, SWT.SEPARATOR);

        // Explain Action
        ActionMenuItem explainItem = new ActionMenuItem(menu, SWT.NONE);
        explainItem.setText("Explain Action");
        explainItem.setEnabled(selection.size() == 1 && selection.getFirstElement() instanceof ActionNode);
        // The explain listener receives the selection captured when the menu was shown, not the
        // selection at click time.
        explainItem.addSelectionListener(new ExplainActionListener(this, selection));
    }

}
