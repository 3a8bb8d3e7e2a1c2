/*
 * Handles the add-stage drop-down tool item: a click on the arrow opens the stage menu beneath it,
 * and a click on the body appends a stage. showMenu is static so the history drop-down can reuse
 * it.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

class AddStageDropDownListener extends SelectionAdapter {

    final AggregationComposite ac;
    final ToolBar toolBar;
    final Menu stageMenu;

    AddStageDropDownListener(final AggregationComposite ac, final ToolBar toolBar, final Menu stageMenu) {
        this.ac = ac;
        this.toolBar = toolBar;
        this.stageMenu = stageMenu;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        // SWT sets detail to SWT.ARROW when the arrow part of a drop-down item is clicked.
        if (e.detail == SWT.ARROW) {
            showMenu(ac.addStageItem, toolBar, stageMenu);
        } else {
            ac.addStageAtEnd();
        }
    }

    /** Opens menu below the drop-down item. */
    static void showMenu(final ToolItem item, final ToolBar toolBar, final Menu menu) {
        // Item bounds are relative to the tool bar, so toDisplay turns the item's bottom-left
        // corner into screen coordinates, where the menu opens.
        final Rectangle bounds = item.getBounds();
        final Point point = toolBar.toDisplay(bounds.x, bounds.y + bounds.height);
        menu.setLocation(point);
        menu.setVisible(true);
    }

} // AddStageDropDownListener
