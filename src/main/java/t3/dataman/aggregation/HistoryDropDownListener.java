/*
 * Drives the history drop-down tool item, with the same split between the arrow and the body as
 * the add-stage drop-down.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

class HistoryDropDownListener extends SelectionAdapter {

    final AggregationComposite ac;
    final ToolItem item;
    final ToolBar toolBar;
    final Menu historyMenu;

    HistoryDropDownListener(final AggregationComposite ac, final ToolItem item, final ToolBar toolBar, final Menu historyMenu) {
        this.ac = ac;
        this.item = item;
        this.toolBar = toolBar;
        this.historyMenu = historyMenu;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        // A click on the arrow opens the history menu under the item through
        // AddStageDropDownListener.showMenu.
        if (e.detail == SWT.ARROW) {
            AddStageDropDownListener.showMenu(item, toolBar, historyMenu);
        } else {
            // A click on the body builds a new SearchHistoryListener each time and passes it the
            // same event.
            new SearchHistoryListener(ac).widgetSelected(e);
        }
    }

} // HistoryDropDownListener
