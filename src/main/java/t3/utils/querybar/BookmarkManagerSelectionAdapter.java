/*
 * Opens the bookmark manager dialog over the shared QueryPanel.bookmarkStore. If the user closes
 * it with OK and a bookmark is selected, that bookmark is focused, loaded and applied in the same
 * order as a bookmark menu item.
 */
package t3.utils.querybar;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class BookmarkManagerSelectionAdapter extends SelectionAdapter
{
    final BookmarkMenuAdapter menuAdapter;

    BookmarkManagerSelectionAdapter(BookmarkMenuAdapter menuAdapter)
    {
        this.menuAdapter = menuAdapter;
    }

    @Override
    public void widgetSelected(SelectionEvent a_e)
    {
        BookmarkManagerDialog dialog = new BookmarkManagerDialog(menuAdapter.panel.getShell(), QueryPanel.bookmarkStore);
        if (dialog.open() == Window.OK)
        {
            Bookmark bm = dialog.getSelectedBookmark();
            if (bm != null)
            {
                menuAdapter.panel.queryInput.setFocus();
                menuAdapter.panel.loadBookmark(bm);

                menuAdapter.panel.applyBookmarkChanges(bm);
            }
        }
        // This runs whatever the dialog result, passing a new bookmark built from the panel's
        // current state. After a load, it therefore follows the call made with the selected
        // bookmark.
        menuAdapter.panel.applyBookmarkChanges(menuAdapter.panel.createBookmark());
    }
}
