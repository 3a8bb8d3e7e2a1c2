/*
 * Drives the actions of the web welcome page directly through handleAction. With the welcome page
 * turned on, the first tab is a WelcomeWebTab. An id matching no connection is passed first, then
 * a real entry's id must open that connection and add it to the recent list, and "clear" must
 * empty the list. The finally block closes only connections to this test's entry and removes the
 * entry.
 */
package t3.dataman.welcome;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static t3.dataman.ui.ViewTabTest.waitFor;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

import stubs.StandInServer;
import t3.dataman.ui.AppWindow;
import t3.utils.connman.ConnectionEntry;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ServerConnection;
import t3.utils.settings.AppSettings;

class WelcomeWebTabTest {

    @Test
    void actionsOpenAndClearTheRecentConnections() throws Exception {
        AppSettings.getInstance().setShowWelcomePage(true);
        try (StandInServer server = StandInServer.start()) {
            AppWindow window = AppWindow.start(Display.getDefault());
            ConnectionManager connections = window.getConnections();
            ConnectionEntry entry = new ConnectionEntry("welcome test", "127.0.0.1", server.getPort());
            try {
                WelcomeWebTab tab = (WelcomeWebTab) window.getTabFolder().getItem(0).getControl();
                connections.addConnection(entry);
                tab.handleAction("not-a-connection-id");
                tab.handleAction(entry.getId().toString());
                // The connection opens in the background, so the entry reaches the recent list
                // only after the wait.
                waitFor(() -> connections.getRecentConnections().contains(entry));
                assertTrue(connections.getRecentConnections().contains(entry));
                tab.handleAction("clear");
                assertTrue(connections.getRecentConnections().isEmpty());
            } finally {
                connections.getOpenConnections().stream().filter(c -> c.getEntry().getId().equals(entry.getId()))
                        .forEach(ServerConnection::close);
                connections.removeConnection(entry);
                window.getShell().dispose();
            }
        }
    }
}
