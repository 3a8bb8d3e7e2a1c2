/*
 * Renders the field-name column of the import table from each ImportRow's header.
 */
package t3.utils.export.importui;

import org.eclipse.swt.graphics.Color;

import t3.utils.viewers.TableColumnLabelProvider;

class HeaderLabelProvider extends TableColumnLabelProvider {
    HeaderLabelProvider(FieldMappingPanel owner) {
        this.owner = owner;
    }

    public String headerText(ImportRow element) {
        return element.getHeader();
    }

    // skipped rows are drawn in the owner's disabled color
    public Color headerColor(ImportRow element) {
        // Enabled rows keep the inherited foreground color.
        Color color = super.getForeground(element);
        if (!element.isEnabled()) color = owner.disabledColor;
        return color;
    }

    @Override
    public Color getForeground(Object element) {
        return headerColor((ImportRow) element);
    }

    @Override
    public String getText(Object element) {
        return headerText((ImportRow) element);
    }

    final FieldMappingPanel owner;
}
