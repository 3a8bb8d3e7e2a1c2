/*
 * Renders the conversion type column of the import table by the type's name, in the owner's
 * disabled color for skipped rows.
 */
package t3.utils.export.importui;

import org.eclipse.swt.graphics.Color;

import t3.utils.viewers.TableColumnLabelProvider;

class TypeColumnLabelProvider extends TableColumnLabelProvider {
    TypeColumnLabelProvider(FieldMappingPanel owner) {
        this.owner = owner;
    }

    public String columnText(ImportRow element) {
        return element.getConversionType().name;
    }

    // skipped rows are drawn in the owner's disabled color
    public Color columnColor(ImportRow element) {
        // Enabled rows keep the inherited foreground color.
        Color color = super.getForeground(element);
        if (!element.isEnabled()) color = owner.disabledColor;
        return color;
    }

    @Override
    public Color getForeground(Object element) {
        return columnColor((ImportRow) element);
    }

    @Override
    public String getText(Object element) {
        return columnText((ImportRow) element);
    }

    final FieldMappingPanel owner;
}
