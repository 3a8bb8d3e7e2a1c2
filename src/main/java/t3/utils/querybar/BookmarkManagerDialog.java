/*
 * Shows every stored bookmark in a single-selection list and lets the user rename or delete one,
 * each change written through the shared BookmarkStore, or pick one to load. Rows are rebuilt from
 * store.getBookmarks() after each change in the same order, so a list index is also an index into
 * the store's list; rename, delete and okPressed all rely on that. The caller opens the dialog
 * and, on OK, reads getSelectedBookmark().
 */
package t3.utils.querybar;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

/**
 * Lists the bookmarks to rename, delete or load one ("Load" closes with OK).
 */
public class BookmarkManagerDialog extends Dialog
{
    private final BookmarkStore store;
    private List list;
    /**
     * Set only in okPressed, and null when Load is pressed with no row selected.
     */
    private Bookmark selectedBookmark;

    public BookmarkManagerDialog(Shell a_parent, BookmarkStore a_store)
    {
        super(a_parent);
        store = a_store;
    }

    @Override
    protected void configureShell(Shell a_shell)
    {
        super.configureShell(a_shell);
        a_shell.setText("Bookmark Manager");
    }

    @Override
    protected Control createDialogArea(Composite a_parent)
    {
        Composite area = (Composite) super.createDialogArea(a_parent);
        area.setLayout(new GridLayout(2, false));
        list = new List(area, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
        list.setLayoutData(new GridData(360, 200));
        fillList();
        // Double-clicking or pressing Enter on a row acts like pressing Load.
        list.addListener(SWT.DefaultSelection, e -> okPressed());

        Composite buttons = new Composite(area, SWT.NONE);
        buttons.setLayout(new GridLayout(1, true));
        buttons.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
        Button rename = new Button(buttons, SWT.PUSH);
        rename.setText("&Rename...");
        rename.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        rename.addListener(SWT.Selection, e -> rename());
        Button delete = new Button(buttons, SWT.PUSH);
        delete.setText("&Delete");
        delete.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        delete.addListener(SWT.Selection, e -> {
            if (list.getSelectionIndex() >= 0)
            {
                // store.remove saves the file; fillList then rebuilds the rows, which also clears
                // the selection.
                store.remove(store.getBookmarks().get(list.getSelectionIndex()));
                fillList();
            }
        });
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite a_parent)
    {
        createButton(a_parent, IDialogConstants.OK_ID, "&Load", true);
        createButton(a_parent, IDialogConstants.CANCEL_ID, IDialogConstants.CLOSE_LABEL, false);
    }

    private void fillList()
    {
        list.removeAll();
        for (Bookmark bookmark : store.getBookmarks())
        {
            // Three spaces separate name and query, so a bookmark named Active with query {x:1}
            // shows as "Active   {x:1}".
            list.add(bookmark.getName() + "   " + bookmark.getQuery());
        }
    }

    private void rename()
    {
        int index = list.getSelectionIndex();
        if (index < 0)
        {
            return;
        }
        Bookmark bookmark = store.getBookmarks().get(index);
        InputDialog dialog = new InputDialog(getShell(), "Rename Bookmark", "Enter a name for this bookmark:", bookmark.getName(), null);
        if (dialog.open() == Window.OK)
        {
            // This is the store's own object, so renaming it and then calling save writes the new
            // name; a blank entry is trimmed to an empty name.
            bookmark.setName(dialog.getValue().trim());
            store.save();
            fillList();
            // fillList cleared the selection, so the renamed row, still at the same index, is
            // selected again.
            list.select(index);
        }
    }

    @Override
    protected void okPressed()
    {
        int index = list.getSelectionIndex();
        selectedBookmark = index < 0 ? null : store.getBookmarks().get(index);
        super.okPressed();
    }

    public Bookmark getSelectedBookmark()
    {
        return selectedBookmark;
    }
}
