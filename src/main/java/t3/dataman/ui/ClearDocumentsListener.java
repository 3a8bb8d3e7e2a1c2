/*
 * Empties the window's documents collection whenever the attached widget is selected, ignoring the
 * details of the selection event.
 */
package t3.dataman.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClearDocumentsListener extends SelectionAdapter {

    final AppWindow window;

    ClearDocumentsListener(final AppWindow window) {
        this.window = window;
    }


    @Override
    public void widgetSelected(final SelectionEvent e) {
        this.window.documents.clear();
    }

}
