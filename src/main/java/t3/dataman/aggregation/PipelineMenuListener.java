/*
 * Rebuilds the pipeline context menu each time it opens, so each item's enabled state matches the
 * stage selected at that moment. Items that act on one stage are disabled when no stage is
 * selected. Moving a stage is disabled at the two ends of the pipeline. addStageItems adds the
 * items this menu shares with the specification editor menu, and add builds each push item.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.gui.ActionMenuItem;

class PipelineMenuListener extends MenuAdapter {

    final AggregationComposite ac;
    final Menu menu;
    final CTabFolder stagesFolder;

    PipelineMenuListener(final AggregationComposite ac, final Menu menu, final CTabFolder stagesFolder) {
        this.ac = ac;
        this.menu = menu;
        this.stagesFolder = stagesFolder;
    }

    @Override
    public void menuShown(final MenuEvent e) {
        // The old items are disposed first; otherwise each opening would add another copy of every
        // item.
        for (final MenuItem item : menu.getItems()) {
            item.dispose();
        }
        final Stage stage = ac.getSelectedStage();
        add(menu, "Add New Stage", SWT.ALT | 'J', true, new AddStageListener(ac));
        add(menu, "Add New Stage Before Selected Stage", SWT.ALT | 'U', stage != null, new AddStageBeforeListener(ac));
        add(menu, "Add New Stage After Selected Stage", SWT.ALT | 'N', stage != null, new AddStageAfterListener(ac));
        add(menu, "Duplicate Stage", SWT.ALT | 'K', stage != null, new DuplicateStageListener(ac));
        add(menu, "Edit Stage", 0, stage != null, new EditStageListener(ac));
        // The composite builds the enable/disable toggle item and receives the selected stage even
        // when it is null.
        ac.addToggleMenuItem(stage, menu);
        new MenuItem(menu, SWT.SEPARATOR);
        // Stage numbers are 1-based. With 3 stages, only stages 2 and 3 can move up and only
        // stages 1 and 2 can move down.
        add(menu, "Move Stage Up", 0, stage != null && stage.getNumber() > 1, new MoveStageUpListener(ac));
        add(menu, "Move Stage Down", 0, stage != null && stage.getNumber() < ac.stages.size(), new MoveStageDownListener(ac));
        add(menu, "Delete Stage", SWT.DEL, stage != null, new DeleteStageListener(ac));
        new MenuItem(menu, SWT.SEPARATOR);
        addStageItems(ac, menu, stage);
    }

    /** The items the stage tree and the specification editor menus share. */
    static void addStageItems(final AggregationComposite ac, final Menu menu, final Stage stage) {
        add(menu, "Show Stage Input", SWT.F6, stage != null, new ShowStageInputListener(ac));
        add(menu, "Show Stage Output", SWT.F7, stage != null, new ShowStageOutputListener(ac));
        add(menu, "Execute Full Pipeline", SWT.F5, true, ac.executeListener);
        add(menu, "Explain Full Pipeline", SWT.F8, true, ac.explainListener);
        new MenuItem(menu, SWT.SEPARATOR);
        add(menu, "Operator Help", 0, stage != null, new OperatorReferenceLinkListener(ac));
    }

    static void add(final Menu menu, final String text, final int accelerator, final boolean enabled, final SelectionAdapter listener) {
        final ActionMenuItem item = new ActionMenuItem(menu, SWT.PUSH);
        item.setText(text);
        // An accelerator of 0 means the item has no shortcut key, so setAccelerator is skipped for
        // it.
        if (accelerator != 0) {
            item.setAccelerator(accelerator);
        }
        item.setEnabled(enabled);
        item.addSelectionListener(listener);
    }

} // PipelineMenuListener
