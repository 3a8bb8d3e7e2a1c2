/*
 * Covers a ViewTab on a database view from creation through saved state to restore, and provides
 * the waitFor helper other UI tests import. The test builds a view over items filtered by price,
 * opens it in a bare shell and saves its state twice. It then starts AppWindow to restore both
 * tabs, searches the restored documents with Ctrl+F, and opens the view again with a one-document
 * limit.
 */
package t3.dataman.ui;

import static app.utils.ExportControllerTest.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;

import stubs.StandInServer;
import t3.utils.connman.ConnectionEntry;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ConnectionSource;
import t3.utils.connman.ServerConnection;
import t3.utils.connman.ShellConnectionCallback;
import t3.utils.state.StateStore;
import t3.utils.widgets.tabs.AppTabItem;

public class ViewTabTest {

    @TempDir
    Path dir;

    /** Runs the UI until the condition holds, 10 s at most. */
    public static void waitFor(final BooleanSupplier condition) throws InterruptedException {
        final long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!Display.getDefault().readAndDispatch()) {
                Thread.sleep(10);
            }
        }
    }

    @Test
    void viewTabFindsTextIsSavedAndComesBackOnStart() throws Exception {
        // The home directory is redirected to the temporary directory before any connection or tab
        // state is written.
        System.setProperty("user.home", dir.toString());
        try (StandInServer server = StandInServer.start()) {
            final ConnectionEntry entry = new ConnectionEntry("test", "127.0.0.1", server.getPort());
            ConnectionManager.getInstance().addConnection(entry);
            final ServerConnection connection = ConnectionManager.getInstance()
                    .connect(entry, new ShellConnectionCallback(null), ConnectionSource.CONNECTION_MANAGER).get();
            for (final int price : Arrays.asList(2, 4, 9)) {
                connection.getDB("shop").getCollection("items").insert(new BasicDBObject("price", price));
            }
            // The view's pipeline keeps prices below 5, so of 2, 4 and 9 only the two documents
            // priced 2 and 4 show.
            final BasicDBList pipeline = new BasicDBList();
            pipeline.add(BasicDBObject.parse("{$match: {price: {$lt: 5}}}"));
            connection.getDB("shop").command(new BasicDBObject("create", "cheap").append("viewOn", "items").append("pipeline", pipeline));

            final Shell shell = new Shell(Display.getDefault());
            final AppTabItem item = new AppTabItem(new org.eclipse.swt.custom.CTabFolder(shell, 0), SWT.CLOSE);
            final ViewTab tab = ViewTab.create(item.getParent(), null, connection, item, "shop", connection.findViewNode("shop", "cheap"));
            waitFor(() -> tab.getDocsView().getDocuments().size() == 2);
            assertEquals(2, tab.getDocsView().getDocuments().size());
            // Documents shown through a view are expected not to offer value editing.
            assertFalse(tab.getDocsView().isEditValueEnabled());
            // The same state is saved twice so that two tabs come back and can be checked for
            // sharing one connection.
            StateStore.INSTANCE.saveTabs(Arrays.asList(tab.getState(), tab.getState()));
            shell.dispose();
            connection.close();

            final AppWindow window = AppWindow.start(Display.getDefault());
            ServerConnection reopened = null;
            try {
                final List<ViewTab> restored = new ArrayList<>();
                for (final CTabItem i : window.getTabFolder().getItems()) {
                    if (i.getControl() instanceof ViewTab) {
                        restored.add((ViewTab) i.getControl());
                    }
                }
                final ViewTab found = restored.get(1);
                // Waits until every restored tab has resolved its view node, which may still be
                // null, and loaded both documents.
                waitFor(() -> restored.stream().allMatch(t -> t.getViewNode() != null && t.getDocsView().getDocuments().size() == 2));
                assertEquals("cheap", found.getViewNode().name);
                assertEquals(2, found.getDocsView().getDocuments().size());
                reopened = found.getViewNode().getConnection();
                assertSame(reopened, restored.get(0).getViewNode().getConnection(), "tabs restored together share one connection");

                // on the restored tab: Ctrl+F, a text in both shown documents, Enter, then a text in none
                window.getTabFolder().setSelection(window.getTabFolder().getItemCount() - 1);
                // MOD1 is Ctrl on most platforms and Command on macOS; handleKey returns true when
                // it takes the key.
                assertTrue(found.getDocsView().handleKey('f', SWT.MOD1));
                final Text search = find(found.getDocsView(), c -> c instanceof Text && (c.getStyle() & SWT.SEARCH) != 0);
                final Label count = find(search.getParent(), c -> c instanceof Label);
                // "PRICE" in capitals matches the price field of both documents, so the search
                // ignores case; Enter then moves from match 1 to match 2.
                search.setText("PRICE");
                assertEquals("Match 1 of 2", count.getText());
                assertTrue(found.getDocsView().handleKey(SWT.CR, 0));
                assertEquals("Match 2 of 2", count.getText());
                search.setText("absent");
                assertEquals("No matches", count.getText());

                // With documentCount set to 1, the next openView loads at most one document,
                // though the view yields two.
                window.documentCount = 1; // Load Documents... 1 on the view
                window.openView(reopened, "shop", found.getViewNode());
                // openView selects the tab it opens, so the current selection holds it.
                final TabBase limited = (TabBase) window.getTabFolder().getSelection().getControl();
                waitFor(() -> !limited.getDocsView().getDocuments().isEmpty());
                assertEquals(1, limited.getDocsView().getDocuments().size());
            } finally {
                window.getShell().dispose();
                if (reopened != null) {
                    reopened.close();
                }
            }
        }
    }
}
