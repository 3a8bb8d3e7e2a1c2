/*
 * Selection listener bound to a panel whose widgetSelected has an empty body, so selecting its
 * widget triggers no action.
 */
package t3.utils.export.sql;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EmptySelectionListener extends SelectionAdapter {
    final ExportPanel panel;

    EmptySelectionListener(ExportPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {

    }
}
