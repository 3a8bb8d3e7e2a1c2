/*
 * Ties a tab item to the EditorArea whose tab folder it is created in, so code holding the tab can
 * reach back to that area.
 */
package t3.utils.widgets.editor;

import org.eclipse.swt.custom.CTabItem;

/** A tab of an editor area. */
public class EditorTabItem extends CTabItem {

    private final EditorArea area;

    public EditorTabItem(final EditorArea area, final int style) {
        super(area.getFolder(), style);
        this.area = area;
    }

    public EditorArea getEditorFolder() {
        return area;
    }

    /**
     * Left empty so SWT accepts this subclass of CTabItem.
     */
    @Override
    protected void checkSubclass() {
    }

} // EditorTabItem
