/*
 * Toolbar selection listener that pops up a menu of sample sizes, namely 100, 500 or 1000
 * documents or all of them, and forwards the choice to the panel's sampleDocuments or
 * sampleAllDocuments. The menu field holds the last menu built, so the listener owns at most one
 * live menu at a time; the toolbar serves only to place it.
 */
package t3.utils.export.sql;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;

import app.utils.gui.AppMenuItem;

class RowLimitMenuListener extends SelectionAdapter {
    final ToolBar toolBar;
    final ExportPanel panel;
    /**
     * Null until the first click; afterwards it holds the menu of the latest click, which the next
     * click disposes before building a new one.
     */
    Menu menu;

    RowLimitMenuListener(ExportPanel panel, ToolBar toolBar) {
        this.panel = panel;
        this.toolBar = toolBar;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {

        // A new pop-up menu is built on every click; the one of the click before is disposed.
        if (menu != null) {
            menu.dispose();
        }
        // Parented to the panel's shell, which SWT needs as owner of a pop-up menu.
        menu = new Menu(panel.getShell(), SWT.POP_UP);
        // Each item's label text and the count passed to the panel are written separately, so
        // changing a size means editing both.
        MenuItem item1 = new AppMenuItem(menu, SWT.PUSH);
        item1.setText("100 documents");
        item1.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                panel.sampleDocuments(100);
            }
        });
        MenuItem item2 = new AppMenuItem(menu, SWT.PUSH);
        item2.setText("500 documents");
        item2.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                panel.sampleDocuments(500);
            }
        });
        MenuItem item3 = new AppMenuItem(menu, SWT.PUSH);
        item3.setText("1000 documents");
        item3.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                panel.sampleDocuments(1000);
            }
        });
        MenuItem item4 = new AppMenuItem(menu, SWT.PUSH);
        item4.setText("All documents");
        item4.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                panel.sampleAllDocuments();
            }
        });
        // Places the menu at the toolbar's lower edge (y + height). Menu.setLocation takes display
        // coordinates; the bounds are in the parent's coordinates, hence the parent's toDisplay.
        Rectangle b = toolBar.getBounds();
        Point p = new Point(b.x, b.y + b.height);
        Point p2 = toolBar.getParent().toDisplay(p);
        menu.setLocation(p2.x, p2.y);
        // Shows the pop-up at the location set above; a choice reaches the panel only through the
        // item listeners.
        menu.setVisible(true);

    }
}
