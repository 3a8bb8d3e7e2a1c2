/*
 * Exercises AppWindow's connection path from the controller call to the tree. The first test seeds
 * two databases through a plain client, connects through the window's controller, waits for the
 * single connection node and checks the databases and collections under it. The second connects to
 * a port whose server is already closed and checks that the future fails, the callback gets the
 * error and the tree stays empty. Each test disposes the shell in finally.
 */
package t3.dataman.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

import com.mongodb.BasicDBObject;
import com.mongodb.MongoClient;

import stubs.StandInServer;
import t3.utils.connman.ConnectionEntry;
import t3.utils.connman.ConnectionSource;
import t3.utils.connman.ShellConnectionCallback;

class AppWindowConnectTest {

    @Test
    void connectingShowsDatabasesAndCollectionsInTheTree() throws Exception {
        try (StandInServer server = StandInServer.start()) {
            final MongoClient client = new MongoClient("127.0.0.1", server.getPort());
            // Inserting a document creates the database and collection on the server, so both can
            // appear once the window lists them.
            client.getDB("shop").getCollection("orders").insert(new BasicDBObject("qty", 1));
            client.getDB("library").getCollection("books").insert(new BasicDBObject("title", "Emma"));
            // The seeding client is closed before the window connects, so the tree can only show
            // what the window's own connection reads.
            client.close();

            final AppWindow window = AppWindow.start(Display.getDefault());
            final ConnectionEntry entry = new ConnectionEntry("test", "127.0.0.1", server.getPort());
            try {
                window.connectionController.addConnection(entry);
                final Future<?> future = window.connectionController.connect(entry, new ShellConnectionCallback(window.getShell()), ConnectionSource.CONNECTION_MANAGER);
                // get blocks until the attempt ends, but tree items are added later on the UI
                // thread, hence the wait that follows.
                future.get();
                ViewTabTest.waitFor(() -> window.treeViewer.getTree().getItemCount() == 1);

                final TreeItem root = window.treeViewer.getTree().getItem(0);
                final List<String> shown = new ArrayList<>();
                for (TreeItem database : root.getItems()) {
                    for (TreeItem collection : database.getItems()) {
                        shown.add(database.getText() + "." + collection.getText());
                    }
                }
                // Collections are read under the single root as "database.collection"; the
                // expected order puts library before shop.
                assertEquals(List.of("library.books", "shop.orders"), shown);
                assertEquals("test", window.getSelectedConnection().getName());
            } finally {
                window.connectionController.getOpenConnections().forEach(c -> c.close());
                window.connectionController.removeConnection(entry);
                window.getShell().dispose();
            }
        }
    }

    @Test
    void aFailedConnectIsReportedAndLeavesTheTreeEmpty() throws Exception {
        final AppWindow window = AppWindow.start(Display.getDefault());
        final AtomicReference<Throwable> reported = new AtomicReference<>();
        final ShellConnectionCallback callback = new ShellConnectionCallback(window.getShell()) {
            @Override
            public void onFailed(ConnectionEntry entry, Throwable error) {
                reported.set(error);
            }
        };
        try {
            // Starting and then closing a server leaves a local port with nothing listening.
            final StandInServer closed = StandInServer.start();
            final int port = closed.getPort();
            closed.close();
            final Future<?> future = window.connectionController.connect(new ConnectionEntry("none", "127.0.0.1", port), callback, ConnectionSource.CONNECTION_MANAGER);
            // The future fails with ExecutionException, while the callback may run later on the UI
            // thread, so the test waits for the reported error.
            assertThrows(ExecutionException.class, future::get);
            ViewTabTest.waitFor(() -> reported.get() != null);
            assertNotNull(reported.get());
            assertEquals(0, window.treeViewer.getTree().getItemCount());
        } finally {
            window.getShell().dispose();
        }
    }
}
