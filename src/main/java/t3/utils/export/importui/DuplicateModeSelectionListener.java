/*
 * Maps the text chosen in the tab's mode combo back to an ImportMode, stores it on the tab and
 * marks the tab dirty.
 */
package t3.utils.export.importui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.export.ImportMode;

class DuplicateModeSelectionListener extends SelectionAdapter {
    DuplicateModeSelectionListener(CollectionImportTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The case strings must equal the ImportMode long descriptions the combo is filled with;
        // unmatched text leaves importMode unchanged, yet the tab is still marked dirty below.
        switch (tab.modeCombo.getText()) {
            case "Abort if _id already exists":
                tab.importMode = ImportMode.ABORT; break;

            case "Skip documents with existing _id":
                tab.importMode = ImportMode.SKIP; break;

            case "Insert with new _id if _id exists":
                tab.importMode = ImportMode.INSERT_WITH_NEW_ID_ON_CLASH; break;

            case "Overwrite documents with same _id":
                tab.importMode = ImportMode.OVERWRITE_EXISTING; break;

            case "Always insert with new _id":
                tab.importMode = ImportMode.ALWAYS_INSERT_WITH_NEW_ID; break;

            case "Drop collection first if it already exists":
                tab.importMode = ImportMode.DROP_EXISTING_COLLECTION; break;
        }

        tab.markDirty();
    }

    final CollectionImportTab tab;
}
