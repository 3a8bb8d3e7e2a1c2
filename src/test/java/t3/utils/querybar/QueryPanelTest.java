/*
 * Starts one server and connection for the class and fills shop.items with three documents: names
 * a, b and c, with n equal to 1, 2 and 3. Each test gets a new Shell holding a QueryPanel wired to
 * a DocsView, and the shell is disposed afterwards. The tests set the panel's text fields
 * directly, call its query and bookmark methods, and poll the DocsView until the results arrive.
 */
package t3.utils.querybar;

import static t3.dataman.ui.ViewTabTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.BasicDBObject;

import stubs.StandInServer;
import t3.utils.connman.ConnectionEntry;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ConnectionSource;
import t3.utils.connman.ServerConnection;
import t3.utils.connman.ShellConnectionCallback;
import t3.utils.docsview.DocsView;
import t3.utils.errors.QueryException;

class QueryPanelTest {

    @TempDir
    static Path dir;
    static StandInServer server;
    static ServerConnection connection;
    Shell shell;
    QueryPanel panel;
    DocsView docs;

    @BeforeAll
    static void startServer() throws Exception {
        System.setProperty("user.home", dir.toString());
        server = StandInServer.start();
        connection = ConnectionManager.getInstance().connect(new ConnectionEntry("test", "127.0.0.1", server.getPort()),
                new ShellConnectionCallback(null), ConnectionSource.CONNECTION_MANAGER).get();
        for (final String name : Arrays.asList("a", "b", "c")) {
            // n is the letter's offset from 'a' plus one, so a gives 1, b gives 2 and c gives 3.
            connection.getDB("shop").getCollection("items").insert(new BasicDBObject("name", name).append("n", name.charAt(0) - 'a' + 1));
        }
    }

    @AfterAll
    static void stopServer() {
        connection.close();
        server.close();
    }

    @BeforeEach
    void openPanel() {
        shell = new Shell(Display.getDefault());
        panel = new QueryPanel(shell, 0, new DataSource(connection, "shop", "items"), null);
        docs = new DocsView(shell, 0);
        // The panel shows its results in this DocsView, and shown reads them back from it.
        panel.setDocsView(docs);
    }

    @AfterEach
    void closePanel() {
        shell.dispose();
    }

    private List<Object> shown(final String field) {
        return docs.getDocuments().stream().map(d -> d.get(field)).collect(Collectors.toList());
    }

    @Test
    void queryShowsOnlyMatchingDocuments() throws Exception {
        panel.queryText.setText("{n: {$gt: 1}}");
        panel.sortText.setText("{n: -1}");
        panel.runQuery();
        // The results arrive asynchronously, so the test polls until the view is not empty.
        waitFor(() -> !docs.getDocuments().isEmpty());
        // Only n 2 and 3 pass $gt: 1, and the sort n: -1 lists them as 3, then 2.
        assertEquals(Arrays.asList(3, 2), shown("n"));

        panel.queryText.setText("{n: }");
        // The unfinished value makes buildQuery throw QueryException.
        assertThrows(QueryException.class, panel::buildQuery);
    }

    @Test
    void bookmarkComesBackAfterReset() throws Exception {
        final Path file = dir.resolve("bookmarks.json");
        // bookmarkStore is static, so replacing it with a store over the temporary file affects
        // every QueryPanel.
        QueryPanel.bookmarkStore = new BookmarkStore(file);
        panel.queryText.setText("{name: 'b'}");
        final Bookmark bookmark = panel.createBookmark();
        bookmark.setName("only b");
        QueryPanel.bookmarkStore.add(bookmark);
        panel.applyBookmarkChanges(null);
        assertEquals("Bookmark: only b", panel.bookmarkItem.getText());

        panel.resetQuery();
        assertEquals("", panel.queryText.getText());
        assertEquals("Bookmark", panel.bookmarkItem.getText());

        // A new BookmarkStore over the same file reads the bookmark back, which shows that add
        // wrote it to disk. Loading it restores the query text and runs the query.
        panel.loadBookmark(new BookmarkStore(file).getBookmarks().get(0));
        assertEquals("{name: 'b'}", panel.queryText.getText());
        waitFor(() -> shown("name").equals(Arrays.asList("b")));
        assertEquals(Arrays.asList("b"), shown("name"));
    }
}
