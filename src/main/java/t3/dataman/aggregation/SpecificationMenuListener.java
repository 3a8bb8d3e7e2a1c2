/*
 * Rebuilds the stage items of a stage's specification editor menu each time that menu opens. The
 * editor's own items are kept. Below them go Toggle Line Comment, the enable/disable toggle for
 * the stage, and the shared stage items from PipelineMenuListener. The listener must be attached
 * before the menu is first shown, so the count it takes then holds only the editor's own items.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.editor.code.CodeEditor;

class SpecificationMenuListener extends MenuAdapter {

    final AggregationComposite ac;
    final Menu menu;
    final CodeEditor editor;
    final Stage stage;

    /** Items of the editor's own menu, which stay when the stage items are rebuilt. */
    int ownItems = -1;

    SpecificationMenuListener(final AggregationComposite ac, final Menu menu, final CodeEditor editor, final Stage stage) {
        this.ac = ac;
        this.menu = menu;
        this.editor = editor;
        this.stage = stage;
    }

    @Override
    public void menuShown(final MenuEvent e) {
        // Only the first showing takes the count; later showings would also count the items added
        // here.
        if (ownItems < 0) {
            ownItems = menu.getItemCount();
        }
        final MenuItem[] items = menu.getItems();
        // Disposes every item added by the previous showing, so the stage items never repeat.
        for (int i = ownItems; i < items.length; ++i) {
            items[i].dispose();
        }
        // A leading separator is added only when the editor's menu has items of its own to
        // separate from.
        if (ownItems > 0) {
            new MenuItem(menu, SWT.SEPARATOR);
        }
        // MOD1 is Command on a Mac and Ctrl elsewhere, so the shown shortcut is Cmd+/ or Ctrl+/.
        PipelineMenuListener.add(menu, "Toggle Line Comment", SWT.MOD1 | '/', true, new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent event) {
                ac.commentSelection();
            }
        });
        ac.addToggleMenuItem(stage, menu);
        new MenuItem(menu, SWT.SEPARATOR);
        PipelineMenuListener.addStageItems(ac, menu, stage);
    }

} // SpecificationMenuListener
