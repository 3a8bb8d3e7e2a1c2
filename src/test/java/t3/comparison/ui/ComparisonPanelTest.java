/*
 * Checks, for either side of the comparison panel, that choosing a connection that cannot connect
 * leaves the earlier connection and its tree in place. It starts the app window and a server
 * holding one order, obtains a port with no server behind it by starting and closing another
 * server, and registers a live and a dead connection entry. pick chooses each entry through the
 * connection manager dialog; after the dead one the status label must report the failure while the
 * side keeps its open connection. The entries are removed and the window disposed in finally
 * blocks so later tests start clean.
 */
package t3.comparison.ui;

import static app.utils.ExportControllerTest.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static t3.dataman.ui.ViewTabTest.waitFor;

import java.util.Arrays;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import com.mongodb.BasicDBObject;
import com.mongodb.MongoClient;

import stubs.StandInServer;
import t3.dataman.ui.AppWindow;
import t3.utils.connman.ConnectionEntry;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.MongoConnection;

class ComparisonPanelTest {

    @ParameterizedTest
    @ValueSource(strings = { "Source", "Target" })
    void aConnectionThatCannotConnectKeepsTheOpenOne(String side) throws Exception {
        // Disposed in the outer finally, after the server is closed.
        AppWindow window = AppWindow.start(Display.getDefault());
        try (StandInServer server = StandInServer.start()) {
            MongoClient client = new MongoClient("127.0.0.1", server.getPort());
            client.getDB("shop").getCollection("orders").insert(new BasicDBObject("qty", 1));
            client.close();
            // Started only to learn a free port and closed at once, so connecting to that port
            // fails.
            StandInServer closed = StandInServer.start();
            int deadPort = closed.getPort();
            closed.close();
            ConnectionEntry live = new ConnectionEntry("live", "127.0.0.1", server.getPort());
            ConnectionEntry dead = new ConnectionEntry("dead", "127.0.0.1", deadPort);
            // Registered so both entries show in the connection manager dialog that pick drives.
            ConnectionManager.getInstance().addConnection(live);
            ConnectionManager.getInstance().addConnection(dead);
            try {
                ComparisonPanel panel = ComparisonPanel.open(); // Tools > Data Compare
                TreeViewer tree = side.equals("Source") ? panel.sourceTree : panel.targetTree;
                pick(panel, side, live);
                // The tree fills asynchronously after the pick, so the test waits until it has one
                // top-level item.
                waitFor(() -> tree.getTree().getItemCount() == 1);
                MongoConnection open = (MongoConnection) tree.getInput();
                pick(panel, side, dead);
                waitFor(() -> panel.statusLabel.getText().startsWith("Cannot connect"));

                // The same object as before the failed pick, not merely an equal one.
                assertSame(open, side.equals("Source") ? panel.sourceConnection : panel.targetConnection);
                tree.expandAll();
                // Expanding shows that the first top-level item still holds the orders collection
                // as its first child.
                assertEquals("orders", tree.getTree().getItem(0).getItem(0).getText());
            } finally {
                ConnectionManager.getInstance().removeConnection(live);
                ConnectionManager.getInstance().removeConnection(dead);
            }
        } finally {
            window.getShell().dispose();
        }
    }

    /** Presses the side's connection button and selects the entry in the connection manager dialog. */
    private static void pick(ComparisonPanel panel, String side, ConnectionEntry entry) {
        // The dialog handling is queued on a timer before the button is pressed, because the press
        // opens the dialog and does not return until it closes; the timer runs inside the dialog's
        // event loop.
        Display display = panel.getDisplay();
        display.timerExec(300, () -> {
            // get throws if no Connection Manager shell is open when the timer fires.
            Shell dialog = Arrays.stream(display.getShells()).filter(s -> "Connection Manager".equals(s.getText())).findFirst().get();
            List list = find(dialog, c -> c instanceof List);
            // The entry is located in the dialog list by its display name.
            list.setSelection(list.indexOf(entry.getDisplayName(true)));
            Button select = find(dialog, c -> c instanceof Button && "Select".equals(((Button) c).getText()));
            select.notifyListeners(SWT.Selection, null);
        });
        // The side's button is found by its label, for example "Source connection...".
        Button button = find(panel, c -> c instanceof Button && (side + " connection...").equals(((Button) c).getText()));
        button.notifyListeners(SWT.Selection, null);
    }
}
