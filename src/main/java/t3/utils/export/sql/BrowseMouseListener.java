/*
 * Mouse listener that calls the panel's browseTarget on every mouse-down, whatever the button or
 * position; the event is otherwise ignored.
 */
package t3.utils.export.sql;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class BrowseMouseListener extends MouseAdapter {
    final ExportPanel panel;

    BrowseMouseListener(ExportPanel panel) {
        this.panel = panel;
    }

    @Override
    public void mouseDown(MouseEvent e) {
        panel.browseTarget();
    }
}
