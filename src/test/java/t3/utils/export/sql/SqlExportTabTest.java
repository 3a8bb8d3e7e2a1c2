/*
 * Shares one server, window and connection across its tests through the static fields set in
 * @BeforeAll, so each test counts the tasks already in the window before starting its own. Two
 * documents go into shop.orders, and one of them holds an apostrophe to exercise SQL quoting. The
 * SQL tests build a SqlExportTab directly and wait for its multi-line preview. They then either
 * read the script from a file and from the clipboard, or switch the dialect combo. The CSV test
 * unticks one field in ExportPanel. press, preview and waitForTasks find widgets by type and
 * label, and poll the task list.
 */
package t3.utils.export.sql;

import static app.utils.ExportControllerTest.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static t3.dataman.ui.ViewTabTest.waitFor;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;

import stubs.StandInServer;
import t3.dataman.ui.AppWindow;
import t3.utils.connman.ConnectionEntry;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ConnectionSource;
import t3.utils.connman.ServerConnection;
import t3.utils.connman.ShellConnectionCallback;
import t3.utils.tasks.Task;
import t3.utils.widgets.tabs.TabContainer;

/** The SQL export tab (created behind the licence gate, as the gate refuses) and the sampled CSV tab. */
class SqlExportTabTest {

    static StandInServer server;
    static Display display;
    static AppWindow window;
    static ServerConnection connection;
    @TempDir
    Path dir;

    @BeforeAll
    static void start(@TempDir Path home) throws Exception {
        // user.home is pointed at a temporary folder before the window starts, so anything read or
        // written under the home path lands there.
        System.setProperty("user.home", home.toString());
        server = StandInServer.start();
        display = Display.getDefault();
        window = AppWindow.start(display);
        connection = ConnectionManager.getInstance().connect(new ConnectionEntry("sql", "127.0.0.1", server.getPort()),
                new ShellConnectionCallback(null), ConnectionSource.CONNECTION_MANAGER).get();
        DBCollection orders = connection.getDB("shop").getCollection("orders");
        orders.insert(new BasicDBObject("_id", 1).append("item", "apple").append("qty", 5).append("paid", true));
        orders.insert(new BasicDBObject("_id", 2).append("item", "pear's").append("qty", 2).append("paid", false));
    }

    @AfterAll
    static void stop() {
        window.getShell().dispose();
        connection.close();
        server.close();
    }

    @Test
    void mysqlScriptToFileAndClipboard() throws Exception {
        // Tasks from earlier tests stay in the shared window's list, so the count taken here sets
        // the number that waitForTasks waits for.
        int before = window.getTaskManager().getTasks().size();
        SqlExportTab tab = new SqlExportTab(window.getTabFolder(), new TabContainer(window.getTabFolder()), connection, "shop", "orders");
        // waitFor polls until the last column, paid, shows in the preview before the CREATE TABLE
        // text is checked.
        waitFor(() -> preview(tab).getText().contains("`paid`"));
        Text preview = preview(tab);
        // With MySQL backtick quoting, _id becomes VARCHAR(255) PRIMARY KEY, item becomes TEXT and
        // qty becomes BIGINT, and the table is called table_name rather than orders.
        assertTrue(preview.getText().contains("CREATE TABLE `table_name` (\n  `_id` VARCHAR(255) PRIMARY KEY,\n  `item` TEXT,\n  `qty` BIGINT"), preview.getText());
        Path file = dir.resolve("orders.sql");
        ((Text) find(tab, c -> c instanceof Text && c.getParent() instanceof TargetChooser)).setText(file.toString());
        // The target path was typed into the Text inside TargetChooser, so Execute writes the
        // script to orders.sql.
        press(tab, "Execute");
        String sql = waitForTasks(before + 1, file);
        // The apostrophe in pear's is doubled to pear''s, and the booleans come out as TRUE and
        // FALSE.
        assertTrue(sql.startsWith("-- MongoDB Source Collection: `shop.orders`\n\nDROP TABLE IF EXISTS `table_name`;\nCREATE TABLE"), sql);
        assertTrue(sql.endsWith("INSERT INTO `table_name` (`_id`, `item`, `qty`, `paid`) VALUES (1, 'apple', 5, TRUE);\n"
                + "INSERT INTO `table_name` (`_id`, `item`, `qty`, `paid`) VALUES (2, 'pear''s', 2, FALSE);\n"), sql);

        ((Button) find(tab, c -> c instanceof Button && "To File".equals(((Button) c).getText()))).setSelection(false);
        ((Button) find(tab, c -> c instanceof Button && "To Clipboard".equals(((Button) c).getText()))).setSelection(true);
        // Button.setSelection fires no Selection event, so the two lines above only change the
        // radio buttons' state before Execute runs again.
        press(tab, "Execute");
        // Passing null skips reading a file, and the clipboard must then hold the same script that
        // was written to the file.
        waitForTasks(before + 2, null);
        Clipboard clipboard = new Clipboard(display);
        assertEquals(sql, clipboard.getContents(TextTransfer.getInstance()));
        clipboard.dispose();
    }

    @Test
    void otherDialectsQuoteTheirWay() throws Exception {
        SqlExportTab tab = new SqlExportTab(window.getTabFolder(), new TabContainer(window.getTabFolder()), connection, "shop", "orders");
        waitFor(() -> preview(tab).getText().contains("paid"));
        Text preview = preview(tab);
        Combo dialects = find(tab, c -> c instanceof Combo);
        // Combo.select does not notify listeners, so each dialect change is followed by a
        // Selection event that rebuilds the preview. Index 1 gives double-quoted names.
        dialects.select(1);
        dialects.notifyListeners(SWT.Selection, null);
        assertTrue(preview.getText().contains("DROP TABLE IF EXISTS \"table_name\";\nCREATE TABLE \"table_name\" (\n  \"_id\""), preview.getText());
        dialects.select(2);
        dialects.notifyListeners(SWT.Selection, null);
        // This dialect uses brackets, turns TEXT into NVARCHAR(MAX) and guards the drop with
        // OBJECT_ID instead of IF EXISTS.
        assertTrue(preview.getText().contains("IF OBJECT_ID('[table_name]', 'U') IS NOT NULL DROP TABLE [table_name];\nCREATE TABLE [table_name] (\n  [_id] VARCHAR(255) PRIMARY KEY,\n  [item] NVARCHAR(MAX)"), preview.getText());
    }

    @Test
    void sampledCsvHasTheTickedColumnsOnly() throws Exception {
        ExportPanel panel = new ExportPanel(window.getTabFolder(), connection, "shop", "orders");
        int before = window.getTaskManager().getTasks().size();
        Table fields = find(panel, c -> c instanceof Table);
        // Once sampling is done, the table lists _id, item, qty and paid, so item 3 is paid.
        waitFor(() -> fields.getItemCount() == 4);
        panel.setSelected(fields.getItem(3).getData(), false);
        Path file = dir.resolve("orders.csv");
        ((Text) find(panel, c -> c instanceof Text)).setText(file.toString());
        press(panel, "Execute");
        // With paid unticked, each row holds only _id, item and qty, and the apostrophe in pear's
        // is written as it is.
        assertEquals("_id,item,qty\n1,apple,5\n2,pear's,2\n", waitForTasks(before + 1, file));
    }

    static void press(Composite parent, String label) {
        find(parent, c -> c instanceof Button && label.equals(((Button) c).getText())).notifyListeners(SWT.Selection, null);
    }

    static Text preview(Composite tab) {
        // A Text with the SWT.MULTI bit set is taken as the preview, which tells it apart from the
        // one-line path field.
        return find(tab, c -> c instanceof Text && (c.getStyle() & SWT.MULTI) != 0);
    }

    /** Waits until the window's task list has count tasks, all finished, and returns the file's text. */
    String waitForTasks(int count, Path file) throws Exception {
        // Counts tasks that are no longer running, leftovers from other tests included. forEach
        // then requires every task in the list to be DONE, old ones too.
        waitFor(() -> window.getTaskManager().getTasks().stream().filter(t -> t.getState() != Task.State.RUNNING).count() >= count);
        window.getTaskManager().getTasks().forEach(t -> assertEquals(Task.State.DONE, t.getState(), t.getLog()));
        return file == null ? "" : Files.readString(file);
    }
}
