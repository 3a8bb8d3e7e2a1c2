/*
 * Starts the handler's full scan when the run item is pressed, then switches the panel to its
 * progress page and enables only the stop item.
 */
package app.utils.export;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunScanListener extends SelectionAdapter {
    final ScanHandler handler;
    final SchemaScanPanel panel;

    RunScanListener(SchemaScanPanel panel, ScanHandler handler) {
        this.panel = panel;
        this.handler = handler;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        handler.startFullScan();
        panel.showProgress();
        panel.runScanItem.setEnabled(false);
        panel.stopScanItem.setEnabled(true);
    }
}
