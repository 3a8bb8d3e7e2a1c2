/*
 * Wraps a bordered CTabFolder made in the given parent. Tabs can be added for controls that are
 * already children of the folder, and the selection can be cycled with wrap-around.
 */
package t3.utils.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A tab folder created directly in the parent, with plain tabs for controls whose parent is the folder.
 */
public class TabFolderPanel {

    private final CTabFolder folder;


    public TabFolderPanel(Composite parent) {
        folder = new CTabFolder(parent, SWT.BORDER);
    }


    public CTabFolder getFolder() {
        return folder;
    }


    public void addTab(String title, Control control) {
        CTabItem item = new CTabItem(folder, SWT.NONE);
        item.setText(title);
        item.setControl(control);
        // Only the first tab added is selected automatically; later tabs leave the selection
        // alone.
        if (folder.getSelectionIndex() < 0) {
            folder.setSelection(item);
        }
    }


    public void setSelection(int index) {
        folder.setSelection(index);
    }


    public void addSelectionListener(SelectionListener listener) {
        folder.addSelectionListener(listener);
    }


    /** Selects the next (TRAVERSE_PAGE_NEXT) or previous tab, wrapping around. */
    public boolean traverse(int detail) {
        int count = folder.getItemCount();
        if (count == 0) {
            return false;
        }
        // With 3 tabs and tab 0 selected, previous gives -1, and (-1 + 3) % 3 = 2 selects the last
        // tab; with no selection (-1), next gives tab 0.
        int index = folder.getSelectionIndex() + (detail == SWT.TRAVERSE_PAGE_NEXT ? 1 : -1);
        folder.setSelection((index + count) % count);
        return true;
    }

}
