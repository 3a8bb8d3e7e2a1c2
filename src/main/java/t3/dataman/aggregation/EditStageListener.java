/*
 * Switches the stage folder to the selected stage's tab and updates the toolbar to match.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditStageListener extends SelectionAdapter {

    final AggregationComposite ac;

    EditStageListener(final AggregationComposite ac) {
        this.ac = ac;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        final Stage stage = ac.getSelectedStage();
        if (stage != null) {
            // The folder tab index is the stage number, e.g. stage 2 selects tab 2. The toolbar
            // update then reads the selection just set.
            ac.stagesFolder.setSelection(stage.getNumber());
            ac.updateToolbarState(ac.stagesFolder.getSelection());
        }
    }

} // EditStageListener
