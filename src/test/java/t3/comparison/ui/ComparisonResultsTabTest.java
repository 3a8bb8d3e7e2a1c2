/*
 * Opens a ComparisonResultsTab on two small collections of one server and checks the summary table
 * and the source label. The tab starts the comparison itself; the test waits for the table to
 * fill, maps each row's label to its value and expects one of each outcome. The event queue is
 * drained before the shell is disposed.
 */
package t3.comparison.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static t3.dataman.ui.ViewTabTest.waitFor;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.Test;

import com.mongodb.BasicDBObject;
import com.mongodb.DB;

import stubs.StandInServer;
import t3.comparison.core.CollectionSpec;
import t3.comparison.core.ComparisonConfig;
import t3.utils.connman.ConnectionChoice;
import t3.utils.connman.ConnectionEntry;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.MongoConnection;
import t3.utils.widgets.WidgetUtils;

class ComparisonResultsTabTest {

    @Test
    void countsOfTwoCollections() throws Exception {
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        try (StandInServer server = StandInServer.start()) {
            MongoConnection connection = ConnectionManager.getInstance()
                .open(new ConnectionChoice(new ConnectionEntry("local", "127.0.0.1", server.getPort()))).get();
            DB db = connection.getDB("shop");
            // With _id 1 equal on both sides, _id 2 holding x 2 against 20, _id 3 only in a and
            // _id 4 only in b, each of the four counts checked below is 1.
            db.getCollection("a").insert(new BasicDBObject("_id", 1).append("x", 1), new BasicDBObject("_id", 2).append("x", 2),
                new BasicDBObject("_id", 3).append("x", 3));
            db.getCollection("b").insert(new BasicDBObject("_id", 1).append("x", 1), new BasicDBObject("_id", 2).append("x", 20),
                new BasicDBObject("_id", 4).append("x", 4));

            ComparisonConfig config = new ComparisonConfig(new CollectionSpec("shop", "a"), new CollectionSpec("shop", "b"));
            // The last argument supplies Runnable::run as the executor, which runs each task on
            // the calling thread.
            ComparisonResultsTab tab = new ComparisonResultsTab(shell, config, "a to b", connection, connection, () -> Runnable::run);
            Table overview = WidgetUtils.findChild(tab, Table.class);
            // The table is empty until the comparison reports, so the test waits for the first
            // row.
            waitFor(() -> overview.getItemCount() > 0);
            Map<String, String> rows = new HashMap<>();
            // Maps each row's first column, the label, to its second, the value, so rows are
            // checked by label whatever their order.
            for (TableItem item : overview.getItems()) {
                rows.put(item.getText(0), item.getText(1));
            }
            assertEquals("1", rows.get("# Identical documents"));
            assertEquals("1", rows.get("# Differing documents"));
            assertEquals("1", rows.get("# Documents with no target match"));
            assertEquals("1", rows.get("# Documents with no source match"));
            assertEquals("shop.a", tab.sourceCollectionLabel.getText());
            // Closed inside the try so it goes before the server does.
            connection.close();
        }
        finally {
            // readAndDispatch returns false once no event is pending, which ends the loop.
            while (display.readAndDispatch()) {
                // runs the layout the tab posted before its shell goes
            }
            shell.dispose();
        }
    }
}
