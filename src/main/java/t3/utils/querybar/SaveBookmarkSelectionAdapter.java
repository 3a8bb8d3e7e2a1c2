/*
 * Handles the save-bookmark drop-down tool item. Pressing the arrow pops up the given menu beneath
 * the panel's drop-down item. Pressing the button builds a bookmark from the panel's current
 * state, and if the shared store does not already contain it, asks for a name and adds it. Either
 * way the button path ends by passing that bookmark to applyBookmarkChanges.
 */
package t3.utils.querybar;

import com.google.common.base.Strings;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;

import app.utils.gui.TabArea;

class SaveBookmarkSelectionAdapter extends SelectionAdapter
{
    final QueryPanel panel;
    final Menu menu;

    SaveBookmarkSelectionAdapter(QueryPanel panel, Menu menu)
    {
        this.panel = panel;
        this.menu = menu;
    }

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        panel.focusArea = TabArea.TOP_LEVEL_TAB;
        // The top-level tab area is marked as focused before either path runs.
        if (event.detail == SWT.ARROW)
        {
            // The arrow was pressed so pop up the menu below the drop-down item, positioned via the toolbar.
            Rectangle rect = panel.dropdownItem.getBounds();
            // Takes the bottom-left corner of the item in toolbar coordinates and converts it to
            // display coordinates, which is what Menu.setLocation expects.
            Point pt = new Point(rect.x, rect.y + rect.height);
            pt = panel.toolBar.toDisplay(pt);
            menu.setLocation(pt.x, pt.y);
            menu.setVisible(true);
        }
        else
        {
            // The default button was pressed
            Bookmark bookmark = panel.createBookmark();

            // When the store already contains an equal bookmark, no name is asked for and nothing
            // is added.
            if (!QueryPanel.bookmarkStore.contains(bookmark))
            {
                // Not bookmarked yet, ask for a name
                InputDialog nameDlg = new InputDialog(panel.getShell(), "Bookmark Query",
                                                      "Enter a name for this bookmark:", "", null);

                if (nameDlg.open() == Window.OK)
                {
                    // A null dialog value becomes an empty string and surrounding whitespace is
                    // trimmed, so a blank name is still stored. If the dialog is cancelled,
                    // nothing is added.
                    bookmark.setName(Strings.nullToEmpty(nameDlg.getValue()).trim());
                    QueryPanel.bookmarkStore.add(bookmark);
                }
            }

            // This runs even when the name dialog was cancelled and the bookmark was never stored.
            panel.applyBookmarkChanges(bookmark);
        }
    }
}
