/*
 * Forwards every mouse-button press on the attached widget to the window's handleMouseDown method,
 * without passing the event details.
 */
package t3.dataman.ui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class WindowMouseDownListener extends MouseAdapter {

    final AppWindow window;

    WindowMouseDownListener(final AppWindow window) {
        this.window = window;
    }


    @Override
    public void mouseDown(final MouseEvent e) {
        this.window.handleMouseDown();
    }

}
