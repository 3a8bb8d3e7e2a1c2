/*
 * Selection listener that runs the panel's execute on each widget selection, with no check of the
 * event or panel state first.
 */
package t3.utils.export.sql;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExecuteSelectionListener extends SelectionAdapter {
    final ExportPanel panel;

    ExecuteSelectionListener(ExportPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.execute();
    }
}
