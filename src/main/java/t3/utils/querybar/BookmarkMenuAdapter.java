/*
 * Rebuilds the bookmark drop-down menu every time it is shown, so the menu always reflects the
 * current bookmarkStore. It lists a manager entry first, then a separator, then one item per
 * stored bookmark in store order. Each item gets a listener that holds this adapter, so the
 * listener can reach the panel.
 */
package t3.utils.querybar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.gui.TabArea;

class BookmarkMenuAdapter extends MenuAdapter
{
    final QueryPanel panel;
    final Menu menu;

    BookmarkMenuAdapter(QueryPanel panel, Menu menu)
    {
        this.panel = panel;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent a_menuEvent)
    {
        panel.focusArea = TabArea.TOP_LEVEL_TAB;

        // Disposes all existing items first. Without this, the entries would pile up again on each
        // showing.
        MenuItem[] items = menu.getItems();
        for (MenuItem item : items)
        {
            item.dispose();
        }

        MenuItem bmMgr = new MenuItem(menu, SWT.NONE);
        bmMgr.setText("&Bookmark Manager...");
        bmMgr.addSelectionListener(new BookmarkManagerSelectionAdapter(this));

        // The separator is added only when there are bookmarks, so an empty store shows the
        // manager entry alone.
        if (QueryPanel.bookmarkStore.getBookmarks().size() > 0)
        {
            new MenuItem(menu, SWT.SEPARATOR);
        }

        QueryPanel.bookmarkStore.getBookmarks().forEach(bm ->
                     {
                         MenuItem item = new MenuItem(menu, SWT.NONE);
                         item.setText(bm.getName());
                         item.addSelectionListener(new BookmarkItemSelectionAdapter(this, bm));
                     });
    }
}
