/*
 * Column label provider that shows a SchemaField's name and an empty string for any other element,
 * null included, so such cells stay blank.
 */
package t3.utils.export.sql;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.document.SchemaField;

class FieldNameLabelProvider extends ColumnLabelProvider {
    final ExportPanel panel;

    FieldNameLabelProvider(ExportPanel panel) {
        this.panel = panel;
    }

    @Override
    public String getText(Object element) { return element instanceof SchemaField ? ((SchemaField) element).getName() : ""; }
}
