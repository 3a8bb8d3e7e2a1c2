/*
 * Handles keys in the stage tree. Delete with no modifier asks to delete the selected stage. Enter
 * with no modifier, on the main keyboard or the keypad, opens that stage's tab. Every other key
 * goes to the composite's general key handling.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class PipelineTreeKeyListener extends KeyAdapter {

    final AggregationComposite ac;

    PipelineTreeKeyListener(final AggregationComposite ac) {
        this.ac = ac;
    }

    @Override
    public void keyPressed(final KeyEvent e) {
        final Stage stage = ac.getSelectedStage();
        if (e.keyCode == SWT.DEL && e.stateMask == 0 && stage != null) {
            ac.confirmDeleteStage(stage);
        } else if ((e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) && e.stateMask == 0 && stage != null) {
            // The stage number serves directly as the tab index, and the toolbar is then updated
            // for that tab.
            ac.stagesFolder.setSelection(stage.getNumber());
            ac.updateToolbarState(ac.stagesFolder.getSelection());
        } else {
            ac.handleKeyEvent(e);
        }
    }

} // PipelineTreeKeyListener
