/*
 * Gives the viewer the label and image of the entry that each TreeEntryNode wraps; a null image
 * from the entry shows no image.
 */
package app.utils.gui;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/** The label and image of a TreeEntryNode's entry. */
class TreeEntryLabelProvider extends LabelProvider {

    @Override
    public String getText(Object element) {
        return ((TreeEntryNode) element).entry.getLabel();
    }

    @Override
    public Image getImage(Object element) {
        return ((TreeEntryNode) element).entry.getImage();
    }
}
