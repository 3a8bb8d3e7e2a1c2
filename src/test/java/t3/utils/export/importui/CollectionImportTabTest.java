/*
 * Drives the import-from-collection tab end to end against a local server from StandInServer. The
 * test creates collections a and b and opens the tab for db.b. It then clicks, expands and selects
 * widgets by firing SWT events directly. After the Run toolbar item is fired, it waits for the
 * task and reads b back in _id order. waitForTheTask is shared with FieldMappingPanelTest; child
 * finds a tree item by its text, and event builds an Event that carries an item.
 */
package t3.utils.export.importui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.junit.jupiter.api.Test;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;

import app.utils.ExportControllerTest;
import app.utils.export.ImportMode;
import stubs.StandInServer;
import t3.dataman.ui.AppWindow;
import t3.dataman.ui.ViewTabTest;
import t3.tasks.ui.TaskToolbar;
import t3.utils.connman.ConnectionEntry;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ConnectionSource;
import t3.utils.connman.ServerConnection;
import t3.utils.connman.ShellConnectionCallback;
import t3.utils.tasks.Task;

class CollectionImportTabTest {

    /** File > Import from Collection with db.b selected, source db.a picked in the tab, Skip on an _id clash, Run. */
    @Test
    void theTabCopiesItsSourceIntoItsTarget() throws Exception {
        AppWindow window = AppWindow.start(Display.getDefault());
        ConnectionManager connections = ConnectionManager.getInstance();
        try (StandInServer server = StandInServer.start()) {
            ConnectionEntry entry = new ConnectionEntry("import", "127.0.0.1", server.getPort());
            connections.addConnection(entry);
            ServerConnection connection = connections.connect(entry, new ShellConnectionCallback(null), ConnectionSource.CONNECTION_MANAGER).get();
            connection.getDB("db").getCollection("a").insert(BasicDBObject.parse("{_id: 1, v: 'A1'}"), BasicDBObject.parse("{_id: 2, v: 'A2'}"));
            DBCollection b = connection.getDB("db").getCollection("b");
            b.insert(BasicDBObject.parse("{_id: 1, v: 'B1'}"));
            // Marking this connection as selected is what the "Use Selected Connection" button
            // fired below picks up.
            connections.setSelectedConnection(connection);
            try {
                ImportTabs.openNew(connection, "db", "b");
                CollectionImportTab tab = (CollectionImportTab) window.getTabFolder().getSelection().getControl();
                ExportControllerTest.<Button>find(tab, c -> c instanceof Button
                        && "Use Selected Connection".equals(((Button) c).getText())).notifyListeners(SWT.Selection, new Event());
                Tree tree = ExportControllerTest.find(tab, c -> c instanceof Tree);
                TreeItem database = child(tree.getItem(0).getItems(), "db");
                // The Expand event is fired before the lookup of a, so that the database item has
                // its collection children listed.
                tree.notifyListeners(SWT.Expand, event(database));
                TreeItem a = child(database.getItems(), "a");
                tree.setSelection(a);
                // Tree.setSelection fires no Selection event in SWT, so the event is fired by hand
                // to let the tab take a as its source.
                tree.notifyListeners(SWT.Selection, event(a));
                // Combo.select does not notify listeners either, so the mode change is followed by
                // a manual Selection event.
                tab.modeCombo.select(tab.modeCombo.indexOf(ImportMode.SKIP.toLongDescription()));
                tab.modeCombo.notifyListeners(SWT.Selection, new Event());
                Label status = ExportControllerTest.find(tab, c -> c instanceof Label && c.getParent() instanceof TaskToolbar);
                // Polls until the task toolbar's label reads "Ready to run", so Run is not fired
                // before the tab reports that it can run.
                ViewTabTest.waitFor(() -> "Ready to run".equals(status.getText()));
                assertEquals("Ready to run", status.getText());
                Arrays.stream(ExportControllerTest.<ToolBar>find(tab, c -> c instanceof ToolBar).getItems())
                        .filter(i -> "Run".equals(i.getText())).findFirst().get().notifyListeners(SWT.Selection, new Event());

                waitForTheTask(window);
                List<Object> values = new ArrayList<>();
                for (DBObject document : b.find().sort(new BasicDBObject("_id", 1))) values.add(document.get("v"));
                // Skip keeps B1 for the clashing _id 1 and adds only A2 for _id 2, so in _id order
                // the values are B1, A2.
                assertEquals(List.of("B1", "A2"), values);
            } finally {
                // Closing the connection and removing the entry in finally keeps the shared
                // ConnectionManager from holding this entry for later tests, even when an
                // assertion fails.
                connection.close();
                connections.removeConnection(entry);
            }
        } finally {
            window.getShell().dispose();
        }
    }

    /** Waits until the window's one task has ended and checks that it ended well. */
    static void waitForTheTask(AppWindow window) throws InterruptedException {
        // Takes the first task in the window's list, which here is the import just started.
        Task task = window.getTaskManager().getTasks().get(0);
        // Any state other than RUNNING ends the wait, so a failed task also stops it and is then
        // caught by the DONE assertion, with the task log as the message.
        ViewTabTest.waitFor(() -> task.getState() != Task.State.RUNNING);
        assertEquals(Task.State.DONE, task.getState(), task.getLog());
    }

    private static TreeItem child(TreeItem[] items, String text) {
        return Arrays.stream(items).filter(i -> text.equals(i.getText())).findFirst().get();
    }

    private static Event event(Widget item) {
        Event event = new Event();
        event.item = item;
        return event;
    }
}
