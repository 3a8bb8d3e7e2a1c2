package t3.utils.viewers;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * Label provider of one table column.
 */
public class TableColumnLabelProvider extends ColumnLabelProvider {
}
