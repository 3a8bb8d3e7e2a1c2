/*
 * Connects the source connection picker to the tab: selecting takes the connection currently
 * selected in the application's connection service, clearing resets the source side.
 */
package t3.utils.export.importui;

import t3.dataman.ui.AppWindow;
import t3.utils.connman.Connection;
import t3.utils.export.widgets.ConnectionPickerListener;

class SourceSelectionListener implements ConnectionPickerListener {
    SourceSelectionListener(CollectionImportTab tab) {
        this.tab = tab;
    }

    @Override
    public void onSelect() {
        Connection connection = AppWindow.getInstance().getConnectionService().getSelectedConnection();

        // With no selected connection the pick is ignored.
        if (connection != null) {
            tab.setSourceConnection(connection);
            tab.markDirty();
        }
    }

    @Override
    public void onClear() {
        tab.clearCollection();
    }

    final CollectionImportTab tab;
}
