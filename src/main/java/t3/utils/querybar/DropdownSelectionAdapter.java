package t3.utils.querybar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;

class DropdownSelectionAdapter extends SelectionAdapter
{
    final QueryPanel panel;
    final Menu menu;

    DropdownSelectionAdapter(QueryPanel panel, Menu menu)
    {
        this.panel = panel;
        this.menu = menu;
    }

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        // SWT.ARROW means the arrow part of the drop-down item was clicked, not its main button.
        if (event.detail == SWT.ARROW)
        {
            // The arrow was pressed so pop up the menu below the drop-down item, positioned via the toolbar.
            Rectangle rect = panel.dropdownItem.getBounds();
            // Bottom-left corner of the item, in toolbar coordinates. toDisplay converts it
            // because Menu.setLocation takes display coordinates.
            Point pt = new Point(rect.x, rect.y + rect.height);
            pt = panel.toolBar.toDisplay(pt);
            menu.setLocation(pt.x, pt.y);
            menu.setVisible(true);
        }
        else
        {
            // The default button was pressed
            panel.showRecentQueries("");
        }
    }
}
