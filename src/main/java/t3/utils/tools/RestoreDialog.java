/*
 * Lets the user pick a mongodump folder, scans it into a tree of databases, collections and oplog,
 * and turns the picked nodes and option fields into a mongorestore command. Pressing Restore
 * reloads the folder if its path changed, checks the configured mongorestore, builds --nsInclude
 * and --oplogReplay flags from the selection, and hands the command to runRestore. The restore
 * runs on a daemon thread as a task of the task list, so the dialog closes while the restore is
 * still running. The task's log gets every printed line, and its count is the number mongorestore
 * reports at the end.
 */
package t3.utils.tools;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.CommandOption;
import app.utils.export.DumpEntry;
import app.utils.export.DumpFolder;
import app.utils.gui.ItemTreeComposite;
import app.utils.gui.OptionButton;
import app.utils.gui.PathChooser;
import app.utils.gui.PathField;
import app.utils.gui.TextOption;
import app.utils.gui.TreeEntry;
import t3.options.RestoreOptionChecker;
import t3.utils.connman.ServerConnection;
import t3.utils.docsview.ExportProxy;
import t3.utils.export.formatoptions.CommandLineOptions;
import t3.utils.settings.AppSettings;
import t3.utils.tasks.Task;
import t3.utils.tasks.TaskManager;

/**
 * Restores a mongodump folder into a server: the folder's databases, collections and oplog are
 * shown in a tree to pick from (nothing picked restores all), and mongorestore runs as a task.
 */
public class RestoreDialog extends Dialog {
    /** mongorestore's last line: "5 document(s) restored successfully. ..." */
    private static final Pattern RESTORED = Pattern.compile("(\\d+) document\\(s\\) restored successfully");
    private final ServerConnection connection;
    private final TaskManager taskManager;
    /**
     * These three options are appended in okPressed only when selected, through their own
     * getValue.
     */
    private final OptionButton dropOption = new OptionButton("--drop", "Drop each collection before restoring it", null, false);
    private final OptionButton stopOption = new OptionButton("--stopOnError", "Stop at the first error", null, false);
    private final TextOption workersOption = new TextOption("--numInsertionWorkersPerCollection",
            "Insertion workers per collection:", null, false);
    private PathChooser folderChooser;
    private ItemTreeComposite tree;
    private PathField oplogFileField;
    /**
     * The result of the last scan; okPressed reads it to refuse an empty folder and to find the
     * dump root from its first entry.
     */
    private List<DumpEntry> entries = new ArrayList<>();
    /**
     * The path that entries was read from, so okPressed can tell whether the chooser now holds a
     * different path that has not been scanned.
     */
    private String loadedFolder;

    public RestoreDialog(Shell parent, ServerConnection connection, TaskManager taskManager) {
        super(parent);
        this.connection = connection;
        this.taskManager = taskManager;
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    /** Opens the dialog for the server (or database) selected in the connection tree. */
    public static void open(Shell shell, ServerConnection connection, TaskManager taskManager) {
        // With no connection there is no server to restore into, so only a hint is shown.
        if (connection == null) {
            MessageDialog.openInformation(shell, "Restore Dump Folder",
                    "Select a connected server or database in the connection tree first.");
            return;
        }
        new RestoreDialog(shell, connection, taskManager).open();
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Restore Dump Folder");
    }

    @Override
    protected Point getInitialSize() {
        return new Point(600, 620);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        new Label(area, SWT.NONE).setText("Restore into: " + connection.getDisplayName());
        new Label(area, SWT.NONE).setText("Dump folder (as written by mongodump):");
        // Only the second callback acts, loading the path it gets into the tree; the third opens a
        // folder picker and returns the choice, or null when the picker is cancelled.
        folderChooser = new PathChooser(area, path -> { }, path -> loadFolder((String) path), () -> {
            DirectoryDialog dialog = new DirectoryDialog(getShell());
            dialog.setText("Select Dump Folder");
            return dialog.open();
        });
        new Label(area, SWT.NONE).setText("Databases and collections to restore (none selected: all):");
        tree = new ItemTreeComposite(area, SWT.NONE, true);
        tree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        new Label(area, SWT.NONE).setText("Oplog file to replay (--oplogFile, optional):");
        oplogFileField = new PathField(area, text -> { }, () -> new FileDialog(getShell(), SWT.OPEN).open());
        dropOption.createButton(area);
        stopOption.createButton(area);
        // Accepts whole numbers from 1 up with no leading zero: "4" passes, while "0" and "04" get
        // the message.
        workersOption.setValidator(text -> text.matches("[1-9][0-9]*") ? "" : "A whole number of at least 1");
        workersOption.createButton(area);
        workersOption.setText("1");
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, "Restore", false);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    /** Reads the folder's entries into the tree; a folder without a dump gets a message. */
    void loadFolder(String folder) {
        loadedFolder = folder;
        try {
            // Any read error is logged and treated like an empty folder, so the tree is cleared
            // and the same message follows.
            entries = DumpFolder.scan(Paths.get(folder).toAbsolutePath());
        } catch (Exception e) {
            Logger.warn(e, "Cannot read {}", folder);
            entries = new ArrayList<>();
        }
        tree.setInput(toTree(entries));
        if (entries.isEmpty()) {
            MessageDialog.openInformation(getShell(), "Restore Dump Folder", "The folder '" + folder
                    + "' holds no mongodump output (<database>/<collection>.bson files).");
        }
    }

    @Override
    protected void okPressed() {
        // A path typed into the chooser may not have been loaded yet; reloading here keeps entries
        // in step with the chosen folder.
        if (!folderChooser.getPath().equals(loadedFolder)) {
            loadFolder(folderChooser.getPath());
        }
        if (entries.isEmpty()) {
            MessageDialog.openInformation(getShell(), "Restore Dump Folder", "Choose a folder that holds a mongodump output.");
            // Returning without super.okPressed keeps the dialog open for another choice.
            return;
        }
        ToolSetting setting = AppSettings.getInstance().getToolSetting("mongorestore");
        try {
            // An IllegalStateException from resolve counts as no usable mongorestore, so the
            // restore is not started.
            RestoreOptionChecker.query(setting.getToolName(), setting.getVersionString()).resolve();
        } catch (IllegalStateException e) {
            MessageDialog.openError(getShell(), "Restore Dump Folder", "A valid 'mongorestore' executable was not "
                    + "found. Please configure the settings in Edit -> Preferences... window.");
            return;
        }
        List<CommandOption> options = new ArrayList<>();
        for (Object item : tree.getSelectedItems()) {
            DumpNode node = (DumpNode) item;
            // The oplog node becomes --oplogReplay, and any other node becomes --nsInclude with
            // its namespace, such as shop.* for a database or shop.orders for a collection; with
            // nothing selected, no filter is added.
            options.add(node.namespace == null ? new CommandOption("--oplogReplay") : new CommandOption("--nsInclude", node.namespace));
        }
        if (!oplogFileField.getText().isEmpty()) {
            // Both flags go in together whenever a file is named, whatever the tree selection.
            options.add(new CommandOption("--oplogReplay"));
            options.add(new CommandOption("--oplogFile", oplogFileField.getText()));
        }
        for (OptionButton option : List.of(dropOption, stopOption, workersOption)) {
            if (option.getSelected()) {
                options.add(option.getValue());
            }
        }
        DumpEntry first = entries.get(0);
        // mongorestore takes the dump root as its positional argument: an oplog entry's file sits
        // in the root itself, while a database path such as dump/shop has the root dump as its
        // parent.
        Path root = first.isOplog() ? first.getFile().getParent() : first.getDatabasePath().getParent();
        List<String> command = ToolRunner.command(setting.getPath(), connection.getEntry(), new CommandLineOptions(options), root.toString());
        runRestore(taskManager, command);
        super.okPressed();
    }

    /** Runs mongorestore in the background as a task of the task list. */
    static Task runRestore(TaskManager taskManager, List<String> command) {
        // With no owner and no handlers, the task's end shows only in its own row, and its log is
        // capped at 128 KiB.
        Task task = taskManager.createTask(null, null, null, "Restore Dump Folder", 128 * 1024,
                "Command: " + String.join(" ", command));
        taskManager.open(task);
        Thread thread = new Thread(() -> {
            try {
                // Starting the process inside the thread means a missing executable fails the task
                // rather than the dialog.
                Process process = ToolRunner.start(command);
                // Attaching the proxy gives the task a handle on the running process.
                task.attach(new ExportProxy(process));
                int exitCode = ToolRunner.waitFor(process, line -> {
                    task.log(line);
                    Matcher restored = RESTORED.matcher(line);
                    // The count arrives once, from mongorestore's closing line: "5 document(s)
                    // restored successfully" sets it to 5.
                    if (restored.find()) {
                        task.progress(Long.parseLong(restored.group(1)));
                    }
                });
                if (exitCode == 0) {
                    task.done(null);
                } else {
                    task.fail("mongorestore failed", new IllegalStateException("exit code " + exitCode));
                }
            } catch (Exception e) {
                task.fail("mongorestore failed", e);
            }
        }, "RestoreDumpFolder");
        thread.setDaemon(true);
        thread.start();
        // Returned at once while still running; its state tells when the thread has finished.
        return task;
    }

    /** The tree of the dump: databases with their collections, and the oplog. */
    static DumpNode toTree(List<DumpEntry> entries) {
        // The root only holds the top level: database nodes in first-seen order, and an Oplog node
        // for each oplog entry.
        DumpNode root = new DumpNode("", "");
        Map<String, DumpNode> databases = new LinkedHashMap<>();
        for (DumpEntry entry : entries) {
            if (entry.isOplog()) {
                root.children.add(new DumpNode("Oplog", null));
                continue;
            }
            // For example, entries shop/orders, shop/users and the oplog give root -> shop
            // (shop.*) -> orders (shop.orders) and users (shop.users), plus Oplog with a null
            // namespace.
            DumpNode database = databases.computeIfAbsent(entry.getDbName(), db -> {
                DumpNode node = new DumpNode(db, db + ".*");
                root.children.add(node);
                return node;
            });
            String namespace = entry.getDbName() + "." + entry.getColName();
            // A collection seen twice in the entries is added only once.
            if (database.children.stream().noneMatch(c -> c.namespace.equals(namespace))) {
                database.children.add(new DumpNode(entry.getColName(), namespace));
            }
        }
        return root;
    }

    /** A database ("db.*"), collection ("db.coll") or the oplog (null namespace) of the dump. */
    static final class DumpNode implements TreeEntry {
        final String label;
        /**
         * Null only for the oplog node; okPressed relies on that to choose between --oplogReplay
         * and --nsInclude.
         */
        final String namespace;
        final List<DumpNode> children = new ArrayList<>();

        DumpNode(String label, String namespace) {
            this.label = label;
            this.namespace = namespace;
        }

        @Override
        public String getLabel() {
            return label;
        }

        @Override
        public List<DumpNode> getChildren() {
            return children;
        }
    }
}
