package t3.utils.widgets.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Shell;

import t3.dataman.ui.AppWindow;

/** The area of a window where editor tabs open: the main window's tab folder. */
public class EditorArea {

    private final CTabFolder folder;

    public EditorArea(final CTabFolder folder) {
        this.folder = folder;
    }

    public static EditorArea forShell(final Shell shell) {
        return new EditorArea(AppWindow.getInstance().getTabFolder());
    }

    public CTabFolder getFolder() {
        return folder;
    }

    /** Opens an editor tab with the title; the caller sets its control. */
    public EditorTabItem openTab(final String title) {
        final EditorTabItem item = new EditorTabItem(this, SWT.CLOSE);
        item.setText(title);
        return item;
    }

    /** The area a tab of it belongs to: itself. */
    public EditorArea getEditorArea() {
        return this;
    }

    /** Lays out the tab row again after titles changed. */
    public void updateTitles() {
        folder.layout(true);
        folder.redraw();
    }

} // EditorArea
