package app.utils.gui;

import java.util.List;

import org.eclipse.swt.graphics.Image;

/** An item of an ItemTreeComposite: its label, image and children. */
public interface TreeEntry {

    String getLabel();

    /** The item's image, or null. */
    default Image getImage() {
        return null;
    }

    /** The child items; empty for a leaf. */
    List<? extends TreeEntry> getChildren();
}
