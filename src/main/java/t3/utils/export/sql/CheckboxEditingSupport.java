package t3.utils.export.sql;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;

/**
 * Every cell is editable and gets a new CheckboxCellEditor on each call. getValue and setValue
 * read and write the panel's tick of the field.
 */
class CheckboxEditingSupport extends EditingSupport {
    final ExportPanel panel;

    CheckboxEditingSupport(ExportPanel panel, ColumnViewer viewer) {
        super(viewer);
        this.panel = panel;
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        return new CheckboxCellEditor();
    }

    @Override
    protected boolean canEdit(Object o) { return true; }

    @Override
    protected Object getValue(Object element) { return panel.isSelected(element); }

    @Override
    protected void setValue(Object element, Object value) { panel.setSelected(element, (Boolean) value); }


}
