/*
 * Handles the Explain Action menu item of the privilege tree. It takes the action node from the
 * selection captured when the menu opened and shows an information dialog explaining that action
 * name. The explanations come from a static table keyed by action name. A name not in the table
 * still gets a dialog, with a fallback text.
 */
package t3.dataman.privileges;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.roles.tree.ActionNode;

/**
 * Defines the listener of the Explain Action menu item: it shows what the selected action allows in a dialog.
 */
class ExplainActionListener extends SelectionAdapter {

    /**
     * Keyed by exact, case-sensitive action name and filled once by the static block below when
     * the class loads.
     */
    static final Map<String, String> EXPLANATIONS = new HashMap<>();

    static {
        EXPLANATIONS.put("find", "Allows queries on the resource: find, count, distinct, aggregate (read stages) and geo queries.");
        EXPLANATIONS.put("insert", "Allows inserting documents into the resource and creating a collection by inserting.");
        EXPLANATIONS.put("update", "Allows updating documents of the resource.");
        EXPLANATIONS.put("remove", "Allows deleting documents of the resource.");
        EXPLANATIONS.put("createCollection", "Allows creating collections and views in the resource.");
        EXPLANATIONS.put("dropCollection", "Allows dropping collections of the resource.");
        EXPLANATIONS.put("createIndex", "Allows creating indexes on the resource.");
        EXPLANATIONS.put("dropIndex", "Allows dropping indexes of the resource.");
        EXPLANATIONS.put("listIndexes", "Allows listing the indexes of the resource.");
        EXPLANATIONS.put("listCollections", "Allows listing the collections of the database.");
        EXPLANATIONS.put("listDatabases", "Allows listing the databases of the server (cluster resource).");
        EXPLANATIONS.put("collStats", "Allows reading the statistics of a collection.");
        EXPLANATIONS.put("dbStats", "Allows reading the statistics of a database.");
        EXPLANATIONS.put("dbHash", "Allows computing hashes of the collections of a database.");
        EXPLANATIONS.put("killCursors", "Allows killing the cursors of the resource.");
        EXPLANATIONS.put("changeStream", "Allows opening change streams on the resource.");
        EXPLANATIONS.put("createUser", "Allows creating users in the database.");
        EXPLANATIONS.put("dropUser", "Allows removing users of the database.");
        EXPLANATIONS.put("createRole", "Allows creating roles in the database.");
        EXPLANATIONS.put("grantRole", "Allows granting roles of the database to users and roles.");
        EXPLANATIONS.put("viewUser", "Allows reading the users of the database.");
        EXPLANATIONS.put("viewRole", "Allows reading the roles of the database.");
    }

    /** Member variable containing the associated privilege menu listener */
    final PrivilegeMenuShownListener menuListener;

    /** The selection captured when the menu was shown */
    final IStructuredSelection selection;


    ExplainActionListener(PrivilegeMenuShownListener menuListener, IStructuredSelection selection) {
        this.menuListener = menuListener;
        this.selection = selection;
    }


    /**
     * Builds "<action>: <text>". For example, explain("dropIndex") gives "dropIndex: Allows
     * dropping indexes of the resource.", while a name missing from the table, such as "xyz",
     * gives "xyz: no explanation is known for this action."
     */
    static String explain(String action) {
        String text = EXPLANATIONS.get(action);
        return action + ": " + (text != null ? text : "no explanation is known for this action.");
    }


    @Override
    public void widgetSelected(SelectionEvent e) {
        // Uses the selection kept from when the menu opened rather than the tree's current one, so
        // the dialog explains the node the menu was opened on. That first element must be an
        // ActionNode for the cast to hold, and the dialog's parent is the privilege view's shell.
        ActionNode node = (ActionNode) selection.getFirstElement();
        MessageDialog.openInformation(menuListener.view.getShell(), "Explain Action", explain(node.getName()));
    }

}
