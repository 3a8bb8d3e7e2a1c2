/*
 * Selection listener that calls the panel's browseTarget each time its widget is selected; default
 * selection and the event details are ignored.
 */
package t3.utils.export.sql;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class BrowseSelectionListener extends SelectionAdapter {
    final ExportPanel panel;

    BrowseSelectionListener(ExportPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.browseTarget();
    }
}
