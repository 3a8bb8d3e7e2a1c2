/*
 * Reloads the window on every mouse double-click over the widget it is attached to, passing no
 * event data along.
 */
package t3.dataman.ui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class WindowDoubleClickListener extends MouseAdapter {

    final AppWindow window;

    WindowDoubleClickListener(final AppWindow window) {
        this.window = window;
    }

    @Override
    public void mouseDoubleClick(final MouseEvent e) {
        this.window.reload();
    }

}
