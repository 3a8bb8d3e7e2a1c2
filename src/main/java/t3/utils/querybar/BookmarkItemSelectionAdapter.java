/*
 * Handles selection of one bookmark's menu item, reaching the query panel through the owning menu
 * adapter. It focuses the query input first, then loads the bookmark into the panel, then passes
 * the same bookmark to applyBookmarkChanges.
 */
package t3.utils.querybar;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class BookmarkItemSelectionAdapter extends SelectionAdapter
{
    final BookmarkMenuAdapter menuAdapter;
    final Bookmark bookmark;

    BookmarkItemSelectionAdapter(BookmarkMenuAdapter menuAdapter, Bookmark bookmark)
    {
        this.menuAdapter = menuAdapter;
        this.bookmark = bookmark;
    }

    @Override
    public void widgetSelected(SelectionEvent a_e)
    {
        menuAdapter.panel.queryInput.setFocus();
        menuAdapter.panel.loadBookmark(bookmark);

        menuAdapter.panel.applyBookmarkChanges(bookmark);
    }
}
