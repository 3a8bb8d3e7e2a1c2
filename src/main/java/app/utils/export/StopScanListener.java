/*
 * Stops the handler's full scan when the stop item is pressed, shows the count the scan has
 * reached so far, and re-enables only the run item.
 */
package app.utils.export;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class StopScanListener extends SelectionAdapter {
    final ScanHandler handler;
    final SchemaScanPanel panel;

    StopScanListener(SchemaScanPanel panel, ScanHandler handler) {
        this.panel = panel;
        this.handler = handler;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        handler.stopFullScan();
        panel.showStatus(handler.getSchemaScan().getScannedCount());
        panel.runScanItem.setEnabled(true);
        panel.stopScanItem.setEnabled(false);
    }
}
