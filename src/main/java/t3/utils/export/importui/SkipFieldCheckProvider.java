/*
 * Backs the include checkbox column of the import table: checked means the field is imported, and
 * toggling it updates the row's skip flag, passes the whole skip array to the panel, then
 * refreshes the table and marks it dirty.
 */
package t3.utils.export.importui;

import t3.utils.viewers.CheckStateHandler;
import t3.utils.viewers.RowUpdater;

class SkipFieldCheckProvider implements CheckStateHandler {
    SkipFieldCheckProvider(FieldMappingPanel owner, RowUpdater rowUpdater) {
        this.owner = owner;
        this.rowUpdater = rowUpdater;
    }

    public boolean isSkipChecked(ImportRow element) {
        return element.isEnabled();
    }

    public void setSkipChecked(ImportRow element, boolean value) {
        // setEnabled(true) clears the skip flag.
        element.setEnabled(value);
        owner.applySkipFields(element.getModel().skipFields);
        rowUpdater.update(element);

        owner.refreshTable(owner.rows);
        owner.markDirty();
    }

    @Override
    public void setChecked(Object element, boolean value) { setSkipChecked((ImportRow) element, value); }

    @Override
    public boolean isChecked(Object element) { return isSkipChecked((ImportRow) element); }

    private final RowUpdater rowUpdater;
    final FieldMappingPanel owner;
}
