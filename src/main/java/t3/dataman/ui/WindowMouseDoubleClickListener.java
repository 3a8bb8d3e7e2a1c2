/*
 * Calls the window's load method on each mouse double-click, as the selection-based load listener
 * does on selection.
 */
package t3.dataman.ui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class WindowMouseDoubleClickListener extends MouseAdapter {

    final AppWindow window;

    WindowMouseDoubleClickListener(final AppWindow window) {
        this.window = window;
    }

    @Override
    public void mouseDoubleClick(final MouseEvent e) {
        this.window.load();
    }

}
