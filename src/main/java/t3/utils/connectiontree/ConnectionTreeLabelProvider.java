/*
 * Gives each tree node its own name as text and the icon at its image path; elements must be
 * TreeNodes or the casts fail.
 */
package t3.utils.connectiontree;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

import app.utils.gui.Icons;

/**
 * Names and icons of the connection tree's nodes.
 */
public class ConnectionTreeLabelProvider extends LabelProvider {

    @Override
    public String getText(Object element) {
        return ((TreeNode) element).getName();
    }

    @Override
    public Image getImage(Object element) {
        return Icons.getImage(((TreeNode) element).getImagePath());
    }
}
