/*
 * Resets a stage to an empty, enabled $match stage and shows its specification editor again. The
 * stage model is changed first. Then the operator combo and the editor text are set from it, the
 * stack brings the specification back to the top, and the composite refreshes the tab, updates the
 * stage and marks the script modified.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

import t3.utils.editor.code.CodeEditor;

class RestoreDefaultStageListener extends SelectionAdapter {

    final AggregationComposite ac;
    final Stage stage;
    final CodeEditor editor;
    final Combo operatorCombo;
    final StackLayout stackLayout;
    final Composite specificationTop;
    final Composite stack;

    RestoreDefaultStageListener(final AggregationComposite ac, final Stage stage, final CodeEditor editor, final Combo operatorCombo,
            final StackLayout stackLayout, final Composite specificationTop, final Composite stack) {
        this.ac = ac;
        this.stage = stage;
        this.editor = editor;
        this.operatorCombo = operatorCombo;
        this.stackLayout = stackLayout;
        this.specificationTop = specificationTop;
        this.stack = stack;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        stage.setOperator("$match");
        stage.setSpecification("{\n\n}");
        stage.setEnabled(true);
        stage.setRestoreFailed(false);
        operatorCombo.setText(stage.getOperator());
        editor.getSourceViewer().getTextWidget().setText(stage.getSpecification());
        // A new topControl only takes effect once the stack is laid out again, which is why
        // layout() follows.
        stackLayout.topControl = specificationTop;
        stack.layout();
        ac.refreshStageTab(stage);
        ac.updateStage(stage);
        ac.setModified(true);
    }

} // RestoreDefaultStageListener
