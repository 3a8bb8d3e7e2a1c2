/*
 * Lets a table cell edit an ImportRow's field name: the generic CellEditingHandler callbacks cast
 * to ImportRow and delegate to the typed methods. Names are checked with FieldNames; accepted ones
 * update the row model and notify the FieldMappingPanel, rejected ones show a message
 * asynchronously.
 */
package t3.utils.export.importui;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;

import app.utils.FieldNames;
import app.utils.HeaderValidationResult;
import t3.utils.swt.SwtUtils;
import t3.utils.viewers.CellEditingHandler;
import t3.utils.viewers.RowUpdater;

class HeaderEditingSupport implements CellEditingHandler {
    HeaderEditingSupport(FieldMappingPanel owner, RowUpdater rowUpdater) {
        this.owner = owner;
        this.rowUpdater = rowUpdater;
        // A per-instance key passed to asyncExecOnce with the invalid-name message.
        this.lock = new Object();
    }

    public CellEditor createEditor(ImportRow element, Composite parent) {
        return new TextCellEditor(parent);
    }

    /**
     * Skipped rows cannot be edited.
     */
    public boolean canEditRow(ImportRow element) {
        return element.isEnabled();
    }

    public Object getRowHeader(ImportRow element) {
        return element.getHeader();
    }

    public void applyHeader(ImportRow element, Object value) {
        if (value instanceof String) {
            HeaderValidationResult result = FieldNames.validate((String) value);
            // Valid names and names containing a dot are accepted; any other result leaves the
            // header unchanged.
            if (result.equals(HeaderValidationResult.IS_VALID) || result.equals(HeaderValidationResult.CONTAINS_DOT))
            {
                element.setHeader((String) value);
                owner.onHeaderChanged(element.getRowIndex(), element.getHeader());
            } else SwtUtils.asyncExecOnce(lock, new InvalidHeaderNotifier(this, result));
        }
        // Row refresh, table refresh and dirty marking happen on every edit, including rejected or
        // non-string values.
        rowUpdater.update(element);

        owner.refreshTable(owner.rows);
        owner.markDirty();
    }

    @Override
    public void setValue(Object element, Object value) {
        applyHeader((ImportRow) element, value);
    }

    @Override
    public Object getValue(Object element) {
        return getRowHeader((ImportRow) element);
    }

    @Override
    public boolean canEdit(Object element) {
        return canEditRow((ImportRow) element);
    }

    @Override
    public CellEditor createCellEditor(Object element, Composite parent) {
        return createEditor((ImportRow) element, parent);
    }

    private final Object lock;
    private final RowUpdater rowUpdater;
    final FieldMappingPanel owner;
}
