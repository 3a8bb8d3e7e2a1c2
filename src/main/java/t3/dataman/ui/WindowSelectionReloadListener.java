/*
 * Calls the window's reload method whenever the attached widget is selected, the same action the
 * double-click reload listener takes.
 */
package t3.dataman.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class WindowSelectionReloadListener extends SelectionAdapter {

    final AppWindow window;

    WindowSelectionReloadListener(final AppWindow window) {
        this.window = window;
    }


    @Override
    public void widgetSelected(final SelectionEvent e) {
        this.window.reload();
    }

}
