package app.utils;

import org.eclipse.swt.widgets.TreeItem;

/** Searches tree items. */
public final class TreeItems {

    private TreeItems() {
    }

    /** The item among items and their descendants whose data is data, or null. */
    public static TreeItem find(final TreeItem[] items, final Object data) {
        for (final TreeItem item : items) {
            if (item.getData() == data) {
                return item;
            }
            final TreeItem found = find(item.getItems(), data);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

}
