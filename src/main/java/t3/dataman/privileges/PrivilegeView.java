/*
 * Shows one database's users and their privileges, and changes them through server commands sent
 * by command, which throws on any server error. Callers catch that error and show its message in
 * the label at the top. The users table is filled from usersInfo, and each row keeps its user
 * document as data. Selecting one row loads, through rolesInfo, the privileges of each of that
 * user's roles into the tree. Each change ends with reload, which refetches the users, selects the
 * same user again and rebuilds the tree. The view then shows what the server holds rather than
 * local edits.
 */
package t3.dataman.privileges;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.pmw.tinylog.Logger;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.CommandResult;
import com.mongodb.DB;
import com.mongodb.DBObject;

import t3.dataman.ui.AppWindow;
import t3.utils.connman.ServerConnection;
import t3.utils.roles.Privilege;
import t3.utils.roles.tree.PrivilegeNode;

/**
 * The users view of a database: a table of its users and the tree of the selected user's privileges, grouped by
 * resource, with their actions below. Privileges added here go to the user's own role, {@code <user>_privileges}.
 * Everything runs through the server's user and role commands.
 */
public class PrivilegeView extends Composite {

    /**
     * The database that every command in this view runs against.
     */
    final DB db;

    /**
     * Chosen by open from the server version; VIEW_2_6 makes the view read-only.
     */
    PrivilegeViewMode viewMode;

    /**
     * Its columns are the user name and the roles text. Each item's data is the user document from
     * usersInfo, which selectedUser reads back.
     */
    Table table;

    /**
     * Its input is the PrivilegeNode list built by loadPrivileges, with one node per privilege of
     * each role of the selected user.
     */
    TreeViewer treeViewer;

    Button newUserButton;

    Button addButton;

    Button editButton;

    Button removeButton;

    Label messageLabel;

    /** False in VIEW_2_6: nothing can be changed. */
    final boolean editable;


    /**
     * Opens the users view of the database selected in the main window's tree. Servers before 2.6 have no user and
     * role commands to change them, so their view is read-only.
     */
    public static void open() {
        // Without both a selected connection and a selected database, this only shows a hint and
        // opens nothing.
        AppWindow window = AppWindow.getInstance();
        ServerConnection connection = window.getSelectedConnection();
        String database = window.getSelectedDatabase();
        if (connection == null || database == null) {
            MessageDialog.openInformation(window.getShell(), "Users", "Select a database in the connection tree first.");
            return;
        }
        window.addTab("Users: " + database, new PrivilegeView(window.getTabFolder(), connection.getDB(database),
            connection.isVersionAtLeast(2, 6) ? PrivilegeViewMode.EDIT : PrivilegeViewMode.VIEW_2_6));
    }


    public PrivilegeView(Composite parent, DB db, PrivilegeViewMode viewMode) {
        super(parent, SWT.NONE);
        this.db = db;
        this.viewMode = viewMode;
        setLayout(new GridLayout(1, false));

        messageLabel = new Label(this, SWT.WRAP);
        messageLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        messageLabel.setText("Users of database " + db.getName());

        SashForm sash = new SashForm(this, SWT.HORIZONTAL);
        sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // Users
        Group users = new Group(sash, SWT.NONE);
        users.setText("Users");
        users.setLayout(new GridLayout(1, false));
        table = new Table(users, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
        table.setHeaderVisible(true);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        new TableColumn(table, SWT.NONE).setText("User");
        new TableColumn(table, SWT.NONE).setText("Roles");
        table.getColumn(0).setWidth(120);
        table.getColumn(1).setWidth(220);
        table.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                loadPrivileges();
            }
        });
        // The Remove menu item's Del accelerator only displays in a popup menu; this key listener makes Del work.
        table.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.keyCode == SWT.DEL && table.getSelectionCount() > 0) {
                    removeUser();
                }
            }
        });
        Menu tableMenu = new Menu(table);
        table.setMenu(tableMenu);
        tableMenu.addMenuListener(new UserMenuShownListener(this, tableMenu));
        newUserButton = new Button(users, SWT.PUSH);
        newUserButton.setText("New User...");
        newUserButton.addSelectionListener(new NewUserListener(this));

        // Privileges
        Group privileges = new Group(sash, SWT.NONE);
        privileges.setText("Privileges");
        privileges.setLayout(new GridLayout(1, false));
        treeViewer = new TreeViewer(privileges, SWT.BORDER | SWT.MULTI);
        treeViewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        treeViewer.setContentProvider(new PrivilegeTreeContentProvider());
        treeViewer.setLabelProvider(new PrivilegeLabelProvider());
        treeViewer.setComparator(new PrivilegeViewerComparator(this));
        treeViewer.addSelectionChangedListener(new PrivilegeSelectionListener(this));
        treeViewer.getTree().addMouseListener(new PrivilegeDoubleClickListener(this));
        treeViewer.getTree().addKeyListener(new PrivilegeKeyListener(this));
        Menu treeMenu = new Menu(treeViewer.getTree());
        treeViewer.getTree().setMenu(treeMenu);
        treeMenu.addMenuListener(new PrivilegeMenuShownListener(this, treeMenu));

        Composite buttons = new Composite(privileges, SWT.NONE);
        buttons.setLayout(new GridLayout(3, true));
        addButton = new Button(buttons, SWT.PUSH);
        addButton.setText("Add...");
        addButton.addSelectionListener(new AddPrivilegeListener(this));
        editButton = new Button(buttons, SWT.PUSH);
        editButton.setText("Edit...");
        editButton.addSelectionListener(new EditPrivilegeListener(this));
        removeButton = new Button(buttons, SWT.PUSH);
        removeButton.setText("Remove");
        removeButton.addSelectionListener(new RemovePrivilegeListener(this));

        // The selection listener leaves the buttons alone in VIEW_2_6, so their first state is set here.
        editable = viewMode != PrivilegeViewMode.VIEW_2_6;
        // New User depends only on the mode. The three privilege buttons start disabled because no
        // user or privilege is selected yet.
        newUserButton.setEnabled(editable);
        addButton.setEnabled(false);
        editButton.setEnabled(false);
        removeButton.setEnabled(false);

        // Runs last because it fills the table and, through loadPrivileges, touches the tree and
        // buttons built above.
        loadUsers();
    }


    /** Shows a message (a server error or a refusal) at the top of the view. */
    void showMessage(String message) {
        messageLabel.setText(message);
        // Relays out the view so the wrapping label gets the height its new text needs.
        layout(true);
    }


    /** Asks for values in a dialog; null when cancelled. */
    String[] ask(String title, String[] labels, String[] values, boolean firstEditable) {
        FieldsDialog dialog = new FieldsDialog(getShell(), title, labels, values, firstEditable);
        // dialog.values is the same array passed in, overwritten with the trimmed entries on OK.
        return dialog.open() == Window.OK ? dialog.values : null;
    }


    boolean confirm(String message) {
        return MessageDialog.openConfirm(getShell(), "Confirm", message);
    }


    /** Runs a command on the view's database; the server's error is thrown. */
    CommandResult command(DBObject command) {
        Logger.debug("{} on {}", command, db.getName());
        // throwOnError turns a failed command into an exception, so each caller gets the server's
        // error text in its catch block.
        CommandResult result = db.command(command);
        result.throwOnError();
        return result;
    }


    /**
     * Wraps the arguments in a BasicDBList in order; list() gives the empty list that createRole
     * receives for its roles.
     */
    static BasicDBList list(Object... items) {
        BasicDBList list = new BasicDBList();
        list.addAll(Arrays.asList(items));
        return list;
    }


    /** Fills the users table from usersInfo. */
    void loadUsers() {
        // If usersInfo fails, the table stays empty and the message is shown. loadPrivileges still
        // runs and clears the tree, since removeAll leaves no row selected.
        table.removeAll();
        try {
            for (Object o : (List<?>) command(new BasicDBObject("usersInfo", 1)).get("users")) {
                DBObject user = (DBObject) o;
                TableItem item = new TableItem(table, SWT.NONE);
                item.setText(new String[] { (String) user.get("user"), rolesText((List<?>) user.get("roles")) });
                item.setData(user);
            }
        }
        catch (Exception e) {
            showMessage(e.getMessage());
        }
        loadPrivileges();
    }


    /** Roles as "read, readWrite@other": the database is left out when it is the view's. */
    String rolesText(List<?> roles) {
        List<String> names = new ArrayList<>();
        for (Object o : roles) {
            DBObject role = (DBObject) o;
            // Example in database test: {role: read, db: test} gives "read" and {role: readWrite,
            // db: other} gives "readWrite@other", so the text is "read, readWrite@other".
            names.add(db.getName().equals(role.get("db")) ? (String) role.get("role") : role.get("role") + "@" + role.get("db"));
        }
        return String.join(", ", names);
    }


    /** Reads "read, readWrite@other" back into role documents. */
    BasicDBList parseRoles(String text) {
        BasicDBList roles = new BasicDBList();
        // Blank entries are skipped, and a name without '@' takes the view's database. The split
        // is at the first '@', so "a@b@c" gives role "a" in database "b@c".
        for (String name : text.split(",")) {
            name = name.trim();
            if (!name.isEmpty()) {
                int at = name.indexOf('@');
                roles.add(new BasicDBObject("role", at < 0 ? name : name.substring(0, at))
                    .append("db", at < 0 ? db.getName() : name.substring(at + 1)));
            }
        }
        return roles;
    }


    /** The user of the one selected row, or null. */
    DBObject selectedUser() {
        // Null when no row or several rows are selected, so the tree and Add work only on a single
        // user.
        return table.getSelectionCount() == 1 ? (DBObject) table.getSelection()[0].getData() : null;
    }


    /** Shows the privileges of the selected user's roles in the tree, one node per privilege of each role. */
    void loadPrivileges() {
        DBObject user = selectedUser();
        List<PrivilegeNode> nodes = new ArrayList<>();
        if (user != null) {
            try {
                // Each role document, with its role and db, is sent as it is, so roles from other
                // databases are looked up too. Built-in roles are included so that their
                // privileges show as well.
                for (Object o : (List<?>) user.get("roles")) {
                    DBObject role = (DBObject) o;
                    DBObject query = new BasicDBObject("rolesInfo", role).append("showPrivileges", true)
                        .append("showBuiltinRoles", true);
                    for (Object info : (List<?>) command(query).get("roles")) {
                        for (Object p : (List<?>) ((DBObject) info).get("privileges")) {
                            // The role name passed here is what editPrivilege and removePrivilege
                            // later send as the role to revoke from.
                            nodes.add(new PrivilegeNode(Privilege.fromDBObject((DBObject) p), (String) role.get("role")));
                        }
                    }
                }
            }
            catch (Exception e) {
                // A failing role stops the loop, but the nodes gathered before it are still shown.
                showMessage(e.getMessage());
            }
        }
        treeViewer.setInput(nodes);
        treeViewer.expandAll();
        // Edit and Remove start disabled for the fresh tree. Add needs an editable view and
        // exactly one selected user.
        addButton.setEnabled(editable && user != null);
        editButton.setEnabled(false);
        removeButton.setEnabled(false);
    }


    /** Reloads the users and selects the named one again. */
    void reload(String userName) {
        // loadUsers clears the selection and the tree. Setting the selection in code sends no
        // selection event, so loadPrivileges is called again below for the reselected user. If
        // several rows have the name, the last one stays selected.
        loadUsers();
        for (int i = 0; i < table.getItemCount(); i++) {
            if (table.getItem(i).getText(0).equals(userName)) {
                table.setSelection(i);
            }
        }
        loadPrivileges();
    }


    void newUser() {
        // The name field is editable here, unlike in openUser. Roles default to "read", which
        // parseRoles places in the view's database.
        String[] values = ask("New User", new String[] { "User name", "Password", "Roles (role or role@db, comma separated)" },
            new String[] { "", "", "read" }, true);
        if (values == null) {
            return;
        }
        // Only the name is checked. The password and roles go to createUser as entered, and any
        // refusal from the server is shown.
        if (values[0].isEmpty()) {
            showMessage("A user needs a name; no user was created.");
            return;
        }
        try {
            command(new BasicDBObject("createUser", values[0]).append("pwd", values[1]).append("roles", parseRoles(values[2])));
            showMessage("User " + values[0] + " created.");
            reload(values[0]);
        }
        catch (Exception e) {
            showMessage(e.getMessage());
        }
    }


    /** Opens the selected user: its roles can be changed and a new password set (an empty one keeps the old). */
    void openUser() {
        DBObject user = selectedUser();
        if (user == null) {
            return;
        }
        String name = (String) user.get("user");
        String[] values = ask("User " + name, new String[] { "User name", "Password (empty: unchanged)", "Roles (role or role@db, comma separated)" },
            new String[] { name, "", rolesText((List<?>) user.get("roles")) }, false);
        // In a read-only view the dialog still opens to show the user, but its result is dropped.
        if (values == null || !editable) {
            return;
        }
        // The parsed roles replace all of the user's roles. pwd is sent only when something was
        // typed, and because the dialog trims, a password of only spaces also keeps the old one.
        BasicDBObject update = new BasicDBObject("updateUser", name).append("roles", parseRoles(values[2]));
        if (!values[1].isEmpty()) {
            update.append("pwd", values[1]);
        }
        try {
            command(update);
            reload(name);
        }
        catch (Exception e) {
            showMessage(e.getMessage());
        }
    }


    void removeUser() {
        // Also reached from the Del key listener, so the editable check sits here rather than in
        // the callers.
        if (!editable) {
            return;
        }
        List<String> names = new ArrayList<>();
        for (TableItem item : table.getSelection()) {
            names.add(item.getText(0));
        }
        if (names.isEmpty() || !confirm("Remove the user(s) " + String.join(", ", names) + "?")) {
            return;
        }
        try {
            // A failing drop ends the loop: users dropped before it stay dropped, the error is
            // shown, and the table is reloaded either way.
            for (String name : names) {
                command(new BasicDBObject("dropUser", name));
            }
            showMessage("Removed " + String.join(", ", names) + ".");
        }
        catch (Exception e) {
            showMessage(e.getMessage());
        }
        loadUsers();
    }


    /** Asks for a privilege, starting from the given one; null when cancelled or when no action is given. */
    Privilege askPrivilege(String title, Privilege privilege) {
        // A null db or collection shows as an empty field, and the actions are shown joined by ",
        // ".
        String[] values = ask(title, new String[] { "Database", "Collection (empty: all)", "Actions (comma separated)" },
            new String[] { privilege.db == null ? "" : privilege.db, privilege.collection == null ? "" : privilege.collection,
                String.join(", ", privilege.actions) }, true);
        if (values == null) {
            return null;
        }
        List<String> actions = new ArrayList<>();
        // Example: "find, , insert " gives [find, insert], because empty pieces are dropped after
        // trimming.
        for (String action : values[2].split(",")) {
            if (!action.trim().isEmpty()) {
                actions.add(action.trim());
            }
        }
        if (actions.isEmpty()) {
            showMessage("A privilege needs at least one action.");
            return null;
        }
        // An empty collection field is passed on as the empty string.
        return new Privilege(values[0], values[1], false, false, actions);
    }


    /** Adds a privilege to the selected user's own role, creating the role and granting it on first use. */
    void addPrivilege() {
        DBObject user = selectedUser();
        if (user == null) {
            return;
        }
        String name = (String) user.get("user");
        // Starts the dialog with the view's database, an empty collection and no actions.
        Privilege privilege = askPrivilege("Add Privilege", new Privilege(db.getName(), "", false, false, new ArrayList<>()));
        if (privilege == null) {
            return;
        }
        // A per-user role in the view's database; for example, user reporter gets role
        // reporter_privileges.
        String role = name + "_privileges";
        try {
            List<?> existing = (List<?>) command(new BasicDBObject("rolesInfo", role)).get("roles");
            // rolesInfo with a bare role name looks in the view's database. No match means the
            // role is created holding just this privilege and inheriting no roles; otherwise the
            // privilege is granted to the existing role.
            if (existing.isEmpty()) {
                command(new BasicDBObject("createRole", role).append("privileges", list(privilege.toDBObject()))
                    .append("roles", list()));
            }
            else {
                command(new BasicDBObject("grantPrivilegesToRole", role).append("privileges", list(privilege.toDBObject())));
            }
            BasicDBList roles = new BasicDBList();
            roles.addAll((List<?>) user.get("roles"));
            BasicDBObject ownRole = new BasicDBObject("role", role).append("db", db.getName());
            // The user's role list is copied, and the user's own role is added and sent with
            // updateUser only when no equal role/db document is already in it. This means the role
            // is granted to the user once.
            if (!roles.contains(ownRole)) {
                roles.add(ownRole);
                command(new BasicDBObject("updateUser", name).append("roles", roles));
            }
        }
        catch (Exception e) {
            showMessage(e.getMessage());
        }
        // Runs even after an error, so the tree shows what the server now holds.
        reload(name);
    }


    /** Replaces the selected privilege of its role by the edited one. */
    void editPrivilege() {
        // The first selected tree node is the one edited. The user name for reload is read from
        // the first selected table row.
        PrivilegeNode node = (PrivilegeNode) ((IStructuredSelection) treeViewer.getSelection()).getFirstElement();
        Privilege privilege = askPrivilege("Edit Privilege", node.getPrivilege());
        if (privilege == null) {
            return;
        }
        String name = table.getSelection()[0].getText(0);
        try {
            // The revoke runs before the grant. An error from either one is shown, and reload then
            // displays the role as the server has it.
            command(new BasicDBObject("revokePrivilegesFromRole", node.getRole())
                .append("privileges", list(node.getPrivilege().toDBObject())));
            command(new BasicDBObject("grantPrivilegesToRole", node.getRole()).append("privileges", list(privilege.toDBObject())));
        }
        catch (Exception e) {
            showMessage(e.getMessage());
        }
        reload(name);
    }


    /** Revokes every selected privilege from its role. */
    void removePrivilege() {
        String name = table.getSelection()[0].getText(0);
        try {
            // Each selected node is revoked from the role it came from. The first error stops the
            // rest, and the tree is reloaded either way.
            for (Object o : ((IStructuredSelection) treeViewer.getSelection()).toList()) {
                PrivilegeNode node = (PrivilegeNode) o;
                command(new BasicDBObject("revokePrivilegesFromRole", node.getRole())
                    .append("privileges", list(node.getPrivilege().toDBObject())));
            }
        }
        catch (Exception e) {
            showMessage(e.getMessage());
        }
        reload(name);
    }

}
