/*
 * Handles the Save tool item, which has a drop-down arrow. A click on the arrow opens the file
 * menu under the item through AddStageDropDownListener.showMenu. A click on the button body saves
 * the query to the composite's current file name.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

class SaveDropDownListener extends SelectionAdapter {

    final AggregationComposite ac;
    final ToolItem item;
    final ToolBar toolBar;
    final Menu fileMenu;

    SaveDropDownListener(final AggregationComposite ac, final ToolItem item, final ToolBar toolBar, final Menu fileMenu) {
        this.ac = ac;
        this.item = item;
        this.toolBar = toolBar;
        this.fileMenu = fileMenu;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        // SWT sets detail to ARROW only when the drop-down arrow part of the item was clicked.
        if (e.detail == SWT.ARROW) {
            AddStageDropDownListener.showMenu(item, toolBar, fileMenu);
        } else {
            // A null current file name makes save ask for a file, so an unsaved query behaves like
            // Save As.
            SaveQueryAsListener.save(ac, ac.getFileName());
        }
    }

} // SaveDropDownListener
