/*
 * Composite whose background color change is also applied to the tab's options panel.
 */
package t3.utils.export.importui;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

class TabContentComposite extends Composite {
    TabContentComposite(CollectionImportTab owner, Composite parent, int style) {
        super(parent, style);
        this.tab = owner;
    }

    @Override
    public void setBackground(Color color) {
        // The options panel must exist before a background is set here.
        this.tab.optionsComposite.setBackground(color);
        super.setBackground(color);
    }

    final CollectionImportTab tab;
}
