/*
 * Drives PrivilegeView against a StandInServer, with its dialog methods overridden so no window
 * waits for input. The first test walks an edit-mode view through adding a user, then adding,
 * editing and removing a privilege, then removing the user, checking the user table and the tree's
 * top-level nodes after each step. The second shows that a view in VIEW_2_6 mode disables its edit
 * buttons and keeps an existing user when removal is tried.
 */
package t3.dataman.privileges;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import com.mongodb.MongoClient;

import stubs.StandInServer;
import t3.utils.roles.tree.PrivilegeNode;

class PrivilegeViewTest {

    /** The answers the dialogs give, in order. */
    final Deque<String[]> answers = new ArrayDeque<>();

    /**
     * Joins each top-level node as its short name, its action list and a space, such as
     * "shop[find] shop.orders[find] ", which the assertions search for substrings.
     */
    String nodes(PrivilegeView view) {
        StringBuilder text = new StringBuilder();
        for (Object o : (List<?>) view.treeViewer.getInput()) {
            PrivilegeNode node = (PrivilegeNode) o;
            text.append(node.getPrivilege().toShortString()).append(node.getPrivilege().actions).append(' ');
        }
        return text.toString();
    }

    @Test
    void usersAndPrivileges() {
        Shell shell = new Shell(Display.getDefault());
        try (StandInServer server = StandInServer.start(); MongoClient client = new MongoClient("127.0.0.1", server.getPort())) {
            PrivilegeView view = new PrivilegeView(shell, client.getDB("shop"), PrivilegeViewMode.EDIT) {
                @Override
                String[] ask(String title, String[] labels, String[] values, boolean firstEditable) {
                    return answers.poll();
                }

                @Override
                boolean confirm(String message) {
                    // Answering yes to every confirmation lets the removals go through without a
                    // prompt.
                    return true;
                }
            };
            assertEquals(0, view.table.getItemCount());

            // An empty user name must be refused: no row is added and the message label mentions
            // the name.
            answers.add(new String[] { "", "pw", "read" });
            view.newUser();
            assertEquals(0, view.table.getItemCount());
            assertTrue(view.messageLabel.getText().contains("name"));

            answers.add(new String[] { "ann", "pw", "read" });
            view.newUser();
            assertEquals("ann", view.table.getItem(0).getText(0));
            // The role answered as "read" shows as a privilege on the whole shop database whose
            // actions start with find.
            assertTrue(nodes(view).startsWith("shop[find"), nodes(view));

            answers.add(new String[] { "shop", "orders", "find" });
            view.addPrivilege();
            assertTrue(nodes(view).contains("shop.orders[find] "), nodes(view));

            // Index 1 is the shop.orders node just added, after the shop node at index 0;
            // selecting it enables the edit button.
            view.treeViewer.setSelection(new org.eclipse.jface.viewers.StructuredSelection(
                ((List<?>) view.treeViewer.getInput()).get(1)));
            assertTrue(view.editButton.isEnabled());
            answers.add(new String[] { "shop", "orders", "find, insert" });
            view.editPrivilege();
            assertTrue(nodes(view).contains("shop.orders[find, insert] "), nodes(view));

            // The edit replaced the tree input, so the node is selected again from the new list
            // before removal.
            view.treeViewer.setSelection(new org.eclipse.jface.viewers.StructuredSelection(
                ((List<?>) view.treeViewer.getInput()).get(1)));
            view.removePrivilege();
            assertTrue(!nodes(view).contains("orders"), nodes(view));

            assertTrue(ExplainActionListener.explain("find").startsWith("find: Allows queries"));

            view.table.setSelection(0);
            view.removeUser();
            assertEquals(0, view.table.getItemCount());
        }
        finally {
            shell.dispose();
        }
    }

    @Test
    void readOnlyModeChangesNothing() {
        Shell shell = new Shell(Display.getDefault());
        try (StandInServer server = StandInServer.start(); MongoClient client = new MongoClient("127.0.0.1", server.getPort())) {
            // The user is created straight through the server before the view is built, so the
            // table already holds it when row 0 is selected.
            client.getDB("shop").command(new com.mongodb.BasicDBObject("createUser", "bob").append("pwd", "x")
                .append("roles", PrivilegeView.list(new com.mongodb.BasicDBObject("role", "read").append("db", "shop"))));
            PrivilegeView view = new PrivilegeView(shell, client.getDB("shop"), PrivilegeViewMode.VIEW_2_6);
            view.table.setSelection(0);
            view.loadPrivileges();
            assertTrue(!view.newUserButton.isEnabled() && !view.addButton.isEnabled() && !view.editButton.isEnabled());
            // In this mode removeUser leaves the one row in place.
            view.removeUser();
            assertEquals(1, view.table.getItemCount());
        }
        finally {
            shell.dispose();
        }
    }
}
