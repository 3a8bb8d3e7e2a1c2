/*
 * Edits a field-mapping row's conversion type through a read-only drop-down that lists every
 * ConversionType, labelled by ConversionLabelProvider. FieldMappingPanel wraps it in
 * HandlerEditingSupport, so the viewer asks canEdit first, then getValue to fill the editor, then
 * setValue once a choice is made. Each set redraws the row through the shared RowUpdater and
 * notifies the owning panel.
 */
package t3.utils.export.importui;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxViewerCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import app.utils.export.ConversionType;
import t3.utils.viewers.CellEditingHandler;
import t3.utils.viewers.RowUpdater;

/**
 * Picks a row's conversion type from a drop-down. Only rows that are not skipped can be edited.
 */
class ConversionTypeEditingSupport implements CellEditingHandler {
    ConversionTypeEditingSupport(FieldMappingPanel owner, RowUpdater rowUpdater) {
        this.owner = owner;
        this.rowUpdater = rowUpdater;
    }

    @Override
    public CellEditor createCellEditor(Object element, Composite parent) {
        // READ_ONLY stops free typing, so the editor can only yield one of the listed values or no
        // selection.
        ComboBoxViewerCellEditor editor = new ComboBoxViewerCellEditor(parent, SWT.READ_ONLY);
        editor.setContentProvider(ArrayContentProvider.getInstance());
        editor.setLabelProvider(new ConversionLabelProvider(this));
        editor.setInput(ConversionType.values());
        return editor;
    }

    @Override
    public boolean canEdit(Object element) {
        // Rows whose enabled flag is off cannot be edited; the cell just shows its label.
        return ((ImportRow) element).isEnabled();
    }

    @Override
    public Object getValue(Object element) {
        return ((ImportRow) element).getConversionType();
    }

    @Override
    public void setValue(Object element, Object value) {
        // Any other value, such as null when nothing was picked, leaves the type unchanged, but
        // the row is still redrawn and the panel notified.
        if (value instanceof ConversionType) ((ImportRow) element).setConversionType((ConversionType) value);
        rowUpdater.update(element);
        // In FieldMappingPanel this method has an empty body.
        owner.markDirty();
    }

    private final RowUpdater rowUpdater;
    final FieldMappingPanel owner;
}
