/*
 * Composite that forwards background and foreground color changes to the tab's source options
 * panel, its labels and its picker field, so they match the surrounding area.
 */
package t3.utils.export.importui;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

class TabColorComposite extends Composite {
    TabColorComposite(CollectionImportTab owner, Composite parent, int style) {
        super(parent, style);
        this.tab = owner;
    }

    @Override
    public void setBackground(Color color) {
        // Those controls must already exist whenever a color is set, since each is accessed
        // without a null check.
        super.setBackground(color);
        tab.optionsComposite.setBackground(color);
        tab.sourceConnectionLabel.setBackground(color);
        tab.sourceConnectionField.setBackground(color);
        tab.sourceCollectionLabel.setBackground(color);
        tab.selectedCollectionLabel.setBackground(color);
    }

    @Override
    public void setForeground(Color color) {
        super.setForeground(color);
        tab.optionsComposite.setForeground(color);
        tab.sourceConnectionLabel.setForeground(color);
        tab.sourceConnectionField.setForeground(color);
        tab.sourceCollectionLabel.setForeground(color);
        tab.selectedCollectionLabel.setForeground(color);
    }

    final CollectionImportTab tab;
}
