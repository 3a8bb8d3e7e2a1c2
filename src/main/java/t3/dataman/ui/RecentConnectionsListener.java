/*
 * Drives the connect tool item that has a drop-down arrow. A click on the arrow builds a pop-up
 * menu from the controller's recent connections, with one item per non-null entry showing its
 * display name and a 16x16 colour swatch, and opens the menu just below the tool item. Each item
 * gets a RecentConnectionListener that holds this listener and its entry, and it reaches the
 * window through this listener. A click on any other part of the item opens the connection manager
 * instead.
 */
package t3.dataman.ui;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;

import t3.utils.connman.ConnectionEntry;
import app.utils.gui.AppMenuItem;
import app.utils.gui.Icons;

class RecentConnectionsListener extends SelectionAdapter {


    final ToolBar toolBar;
    final AppWindow window;
    /**
     * Holds the menu from the last arrow click so the next click can dispose it; it is null until
     * the first arrow click.
     */
    Menu menu;

    RecentConnectionsListener(final AppWindow window, final ToolBar toolBar) {
        this.window = window;
        this.toolBar = toolBar;
    }


    @Override
    public void widgetSelected(final SelectionEvent e) {
        if (e.detail == SWT.ARROW) {
            // A new pop-up menu is built on every click; the one of the click before is disposed.
            if (menu != null) {
                menu.dispose();
            }
            menu = new Menu(this.window.shell, SWT.POP_UP);
            // Null entries are dropped here, so the empty check below counts only real
            // connections.
            final List<ConnectionEntry> recentConnections = (List<ConnectionEntry>) this.window.connectionController.getRecentConnections().stream().filter(Objects::nonNull).collect(Collectors.toList());


            final Iterator<ConnectionEntry> i = recentConnections.iterator();
            // With nothing to list, a single disabled placeholder item is added so the menu never
            // opens empty.
            if (!i.hasNext()) {
                final MenuItem menuItem = new AppMenuItem(menu, SWT.PUSH);
                menuItem.setText("No recent connections");
                menuItem.setEnabled(false);
            } else {
                while (i.hasNext()) {
                    final ConnectionEntry conn = i.next();
                    final MenuItem menuItem = new AppMenuItem(menu, SWT.PUSH);
                    menuItem.setText(conn.getDisplayName(true));
                    menuItem.setImage(Icons.createColorImage(conn.getColorSettings().getColor(), 16, 16));
                    menuItem.addSelectionListener(new RecentConnectionListener(this, conn));
                }

            }

            final Rectangle rect = this.window.connectToolItem.getBounds();
            // The menu is anchored at the bottom-left corner of the tool item's bounds, taken
            // relative to toolBar and then converted to screen coordinates, because
            // Menu.setLocation expects display positions.
            final Point pt = new Point(rect.x, rect.y + rect.height);
            final Point displayPt = this.toolBar.toDisplay(pt);
            menu.setLocation(displayPt.x, displayPt.y);
            menu.setVisible(true);

        } else {
            // A click on the button body rather than the arrow opens the connection manager.
            this.window.connectionController.openConnectionManager();
        }
    }

}
