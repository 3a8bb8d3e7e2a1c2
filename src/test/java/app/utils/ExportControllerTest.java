/*
 * Drives the export wizard as a user would and checks what each export produces. A server is
 * started once, filled with three orders and one customer, and each test queues its wizard steps
 * with drive before calling execute or exportFromTree. Those calls run the Export dialog, and the
 * timer steps run inside its event loop, pressing buttons and setting fields found by the names
 * set under the ExportWizard. prefix. Afterwards waitForTasks polls this test's TaskManager until
 * the export tasks finish and reads the target file. drive has to come first, since the export
 * call does not return while the dialog is open.
 */
package app.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;

import app.utils.export.ExportWizard;
import stubs.StandInServer;
import t3.dataman.ui.ViewTabTest;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionEntry;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ConnectionSource;
import t3.utils.connman.ShellConnectionCallback;
import t3.utils.docsview.DocsViewController;
import t3.utils.query.source.LiveQuerySource;
import t3.utils.query.source.QuerySpec;
import t3.utils.tasks.Task;
import t3.utils.tasks.TaskManager;

/** Exports of a stand-in collection through ExportController and the wizard, driven like a user. */
public class ExportControllerTest {

    /**
     * Shared by every test: started once in start and closed in stop.
     */
    static StandInServer server;
    static final Display display = Display.getDefault();
    static Shell shell;
    static Connection connection;
    /**
     * An instance field, so with JUnit's default of one test instance per method each test counts
     * only the tasks its own export queued.
     */
    final TaskManager tasks = new TaskManager(null);
    @TempDir
    Path dir;

    @BeforeAll
    static void start(@TempDir Path home) throws Exception {
        // Set before the server and connection manager are touched, so anything written under the
        // user's home goes to the temporary folder.
        System.setProperty("user.home", home.toString());
        server = StandInServer.start();
        shell = new Shell(display);
        // The get blocks until the connection is open, so the inserts below go to a live server.
        connection = ConnectionManager.getInstance().connect(new ConnectionEntry("test", "127.0.0.1", server.getPort()),
                new ShellConnectionCallback(null), ConnectionSource.CONNECTION_MANAGER).get();
        ConnectionManager.getInstance().setSelectedConnection(connection);
        DBCollection orders = connection.getDB("shop").getCollection("orders");
        orders.insert(new BasicDBObject("_id", 1).append("item", "apple").append("qty", 5).append("paid", true));
        // The comma in this item's value is what makes the CSV test expect that field quoted.
        orders.insert(new BasicDBObject("_id", 2).append("item", "pear, green").append("qty", 2).append("paid", false));
        orders.insert(new BasicDBObject("_id", 3).append("item", "plum").append("qty", 9).append("paid", true));
        connection.getDB("shop").getCollection("customers").insert(new BasicDBObject("_id", "c1").append("name", "Ann"));
    }

    @AfterAll
    static void stop() {
        shell.dispose();
        server.close();
    }

    ExportController controller() {
        // Builds a fresh controller per call for shop.orders; the shell supplier gives the wizard
        // the test's shell to open on.
        return new ExportController(connection, "shop", "orders", new DocsViewController(null), tasks).withShellSupplier(() -> shell);
    }

    @Test
    void collectionToJsonFile() throws Exception {
        Path file = dir.resolve("orders.json");
        // Keeps the defaults of the first three pages, then types the target file; the path field
        // is found only once its page is shown, and until then the step is retried.
        drive(next(), next(), next(), type("targetPath", file.toString()), next(), finish());
        assertTrue(controller().execute());
        String json = waitForTasks(1, file);
        // Splitting on the quoted field name gives one more piece than there are matches, so three
        // documents give four pieces and the count is 4 - 1 = 3.
        assertEquals(3, json.split("\"item\"").length - 1, json);
    }

    @Test
    void csvColumnsComeFromTheSchemaScan() throws Exception {
        Path file = dir.resolve("orders.csv");
        // The lambda step returns false until the schema scan has filled at least four rows into
        // the field table, so drive retries it; it then unchecks the fourth row, leaving the three
        // columns the expected CSV has.
        drive(next(), radio("CSV"), next(), next(), s -> {
            Table fields = named(s, "fieldTable");
            if (fields.getItemCount() < 4) {
                return false;
            }
            fields.getItem(3).setChecked(false);
            return true;
        }, next(), type("targetPath", file.toString()), next(), finish());
        assertTrue(controller().execute());
        // The expected text shows the header row, one line per document in _id order, and the
        // value containing a comma wrapped in quotes.
        assertEquals("_id,item,qty\n1,apple,5\n2,\"pear, green\",2\n3,plum,9\n", waitForTasks(1, file));
    }

    @Test
    void queryResultToClipboard() throws Exception {
        // The query keeps orders with qty above 3: apple (5) and plum (9) pass, the pear (2) does
        // not, and the clipboard assertion checks exactly that.
        LiveQuerySource live = new LiveQuerySource(QuerySpec.forCollection(connection, "shop", "orders").withQuery("{qty: {$gt: 3}}", ""));
        drive(next(), next(), next(), radio("toClipboard"), next(), finish());
        assertTrue(controller().withLive(() -> live).execute());
        waitForTasks(1, null);
        Clipboard clipboard = new Clipboard(display);
        String text = (String) clipboard.getContents(TextTransfer.getInstance());
        clipboard.dispose();
        assertTrue(text.contains("apple") && text.contains("plum") && !text.contains("pear"), text);
    }

    @Test
    void selectedDocumentsToAnotherCollection() throws Exception {
        LiveQuerySource live = new LiveQuerySource(QuerySpec.forCollection(connection, "shop", "orders"));
        // The selection holds only the document with _id 2, so the copy into backup.copy must
        // contain that one document and nothing from the live query's full result.
        live.setSelectionSupplier(() -> Collections.singletonList(connection.getDB("shop").getCollection("orders").findOne(2)));
        drive(next(), radio("COLLECTION"), next(), s -> {
            ((Combo) named(s, "targetDatabase")).setText("backup");
            ((Combo) named(s, "targetCollection")).setText("copy");
            return true;
        }, next(), finish());
        assertTrue(controller().withLive(() -> live).execute());
        waitForTasks(1, null);
        assertEquals(Collections.singletonList(2), Arrays.asList(connection.getDB("backup").getCollection("copy").find().next().get("_id")));
    }

    @Test
    void databaseToFolderGivesOneFilePerCollection() throws Exception {
        // BSON is refused on the format page: the folder export writes JSON files
        drive(next(), s -> !named(s, "BSON").isEnabled(), next(), next(), type("targetPath", dir.resolve("out").toString()), next(), finish());
        // With null for the collection the whole shop database is exported, one task per
        // collection, so two tasks are awaited; the wait reads orders.json, and customers.json is
        // then checked for the customer's name.
        ExportWizard.exportFromTree(shell, connection, "shop", null, tasks);
        waitForTasks(2, dir.resolve("out/orders.json"));
        assertTrue(Files.readString(dir.resolve("out/customers.json")).contains("Ann"));
    }

    @Test
    void anUnwritableTargetKeepsThePage() throws Exception {
        // After Next on the target page the step checks the path field is still visible, meaning
        // the wizard refused to advance, then closes the wizard so execute returns.
        drive(next(), next(), next(), type("targetPath", "/sys/missing/orders.json"), next(), s -> {
            assertTrue(named(s, "targetPath").isVisible());
            s.close();
            return true;
        });
        // A refused target makes execute report false and queue no task at all.
        assertFalse(controller().execute());
        assertTrue(tasks.getTasks().isEmpty());
    }

    // the wizard is driven by timer steps while execute() runs its dialog; a step returning false is retried

    public static void drive(Predicate<Shell>... steps) {
        // One-element slots so the anonymous Runnable can change them: the first is the index of
        // the next step, the second counts timer ticks.
        int[] index = { 0, 0 };
        display.timerExec(300, new Runnable() {
            public void run() {
                // Looks up the wizard on every tick, since it may not be open yet on the first
                // ones; while it is missing no step runs and the tick still counts.
                Shell wizard = Arrays.stream(display.getShells()).filter(s -> s.isVisible() && "Export".equals(s.getText())).findFirst().orElse(null);
                try {
                    // A step that returns false stays current and is tried again on the next tick.
                    if (wizard != null && steps[index[0]].test(wizard)) {
                        index[0]++;
                    }
                } catch (NullPointerException e) { // the step's control is not shown (yet): retried
                }
                // A step that keeps failing ends after 100 ticks, roughly 300 + 100 × 150 = 15300
                // ms, by closing every shell with a parent so the blocked export call returns and
                // its assertions fail.
                if (++index[1] > 100) { // stuck (an error dialog?): close the dialogs so the test fails instead of hanging
                    Arrays.stream(display.getShells()).filter(s -> s.getParent() != null).forEach(Shell::close);
                } else if (index[0] < steps.length) {
                    // Rescheduled only while steps remain; once the last step succeeds the timer
                    // stops.
                    display.timerExec(150, this);
                }
            }
        });
    }

    /**
     * Returns false while the button is missing or disabled, so moving on waits until the page
     * allows it.
     */
    public static Predicate<Shell> next() {
        return s -> press(s, "&Next >");
    }

    public static Predicate<Shell> finish() {
        return s -> press(s, "&Finish");
    }

    /**
     * If the named field is not shown, named returns null and the cast field's setText throws
     * NullPointerException, which drive catches and retries.
     */
    public static Predicate<Shell> type(String name, String text) {
        return s -> {
            ((Text) named(s, name)).setText(text);
            return true;
        };
    }

    /**
     * setSelection alone sends no Selection event in SWT, so the listeners are notified by hand
     * for the wizard to react to the choice.
     */
    public static Predicate<Shell> radio(String name) {
        return s -> {
            Button button = named(s, name);
            button.setSelection(true);
            button.notifyListeners(SWT.Selection, null);
            return true;
        };
    }

    /**
     * Matches the label exactly, mnemonic ampersand included, and only an enabled button counts.
     */
    static boolean press(Shell s, String label) {
        Button button = find(s, c -> c instanceof Button && label.equals(((Button) c).getText()) && c.isEnabled());
        if (button != null) {
            button.notifyListeners(SWT.Selection, null);
        }
        return button != null;
    }

    /**
     * Hidden controls are skipped, so a field on a page that is not shown is not found even though
     * it exists.
     */
    static <T extends Control> T named(Shell s, String name) {
        return find(s, c -> c.isVisible() && ("ExportWizard." + name).equals(c.getData("name")));
    }

    /**
     * Depth-first search that tests a control before its children and returns the first match, or
     * null when none matches; the cast to T is unchecked, so a wrong type only fails where the
     * caller uses it.
     */
    public static <T extends Control> T find(Control control, Predicate<Control> test) {
        if (test.test(control)) {
            return (T) control;
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                T found = find(child, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits until the tasks ran and returns the file's text (or ""). */
    String waitForTasks(int count, Path file) throws Exception {
        // Both conditions are needed: the task count alone would pass while a task still runs, and
        // the state check alone would pass before any task exists.
        ViewTabTest.waitFor(() -> tasks.getTasks().size() == count
                && tasks.getTasks().stream().allMatch(t -> t.getState() != Task.State.RUNNING));
        assertEquals(count, tasks.getTasks().size());
        // Every task must end DONE; the task's log is the failure message, so a failed export
        // shows why.
        tasks.getTasks().forEach(t -> assertEquals(Task.State.DONE, t.getState(), t.getLog()));
        // For null the empty string is returned; otherwise the file's text is read after the tasks
        // finished.
        return file == null ? "" : Files.readString(file);
    }
}
