/*
 * Forwards each selection event on the attached widget to the window's handleSelection method
 * without passing the event itself.
 */
package t3.dataman.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class WindowSelectionListener extends SelectionAdapter {

    final AppWindow window;

    WindowSelectionListener(final AppWindow window) {
        this.window = window;
    }


    @Override
    public void widgetSelected(final SelectionEvent e) {
        this.window.handleSelection();
    }

}
