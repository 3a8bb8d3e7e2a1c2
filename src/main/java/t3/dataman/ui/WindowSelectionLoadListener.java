/*
 * Calls the window's load method whenever the attached widget is selected, the same action the
 * mouse double-click load listener takes.
 */
package t3.dataman.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class WindowSelectionLoadListener extends SelectionAdapter {

    final AppWindow window;

    WindowSelectionLoadListener(final AppWindow window) {
        this.window = window;
    }


    @Override
    public void widgetSelected(final SelectionEvent e) {
        this.window.load();
    }

}
