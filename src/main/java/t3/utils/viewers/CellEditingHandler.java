package t3.utils.viewers;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * The editing of one column of a viewer, as a JFace EditingSupport asks for it.
 */
public interface CellEditingHandler {

    CellEditor createCellEditor(Object element, Composite parent);

    boolean canEdit(Object element);

    Object getValue(Object element);

    void setValue(Object element, Object value);
}
