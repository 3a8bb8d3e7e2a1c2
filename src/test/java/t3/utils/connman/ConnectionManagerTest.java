/*
 * Checks that connecting through a ConnectionManager records the entry as recent in its settings
 * directory, so that a second manager on the same directory lists it with the same id and a
 * display name of name, host and port.
 */
package t3.utils.connman;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.StandInServer;

class ConnectionManagerTest {

    @Test
    void aRecentConnectionSurvivesARestart(@TempDir Path settings) throws Exception {
        try (StandInServer server = StandInServer.start()) {
            final ConnectionManager manager = new ConnectionManager(settings.toFile());
            final ConnectionEntry entry = new ConnectionEntry("local", "127.0.0.1", server.getPort());
            manager.addConnection(entry);
            // The connection is closed at once; only what connect records matters here.
            manager.connect(entry, new ShellConnectionCallback(null), ConnectionSource.CONNECTION_MANAGER).get().close();

            final List<?> recent = new ConnectionManager(settings.toFile()).getRecentConnections();
            assertEquals(1, recent.size());
            final ConnectionEntry restored = (ConnectionEntry) recent.get(0);
            assertEquals(entry.getId(), restored.getId());
            assertEquals("local [127.0.0.1:" + server.getPort() + "]", restored.getDisplayName(true));
        }
    }
}
