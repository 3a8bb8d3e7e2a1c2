package t3.dataman.aggregation;

import org.eclipse.swt.program.Program;

import app.utils.Links;
import t3.utils.tasks.Task;

/** Opens the reference page of a stage operator (or of all stages when there is none) in the browser. */
class OperatorHelpTask extends Task {

    final AggregationComposite context;
    final AggregationComposite editor;
    final String operatorName;

    OperatorHelpTask(final AggregationComposite context, final AggregationComposite editor, final String operatorName) {
        super("Operator help" + (operatorName == null ? "" : ": " + operatorName));
        this.context = context;
        this.editor = editor;
        this.operatorName = operatorName;
    }

    @Override
    public void run() throws Exception {
        final String url = operatorName == null || !operatorName.startsWith("$") ? Links.AGGREGATION_PIPELINE_REFERENCE
                : Links.AGGREGATION_STAGES + operatorName.substring(1).toLowerCase() + "/";
        editor.getDisplay().asyncExec(() -> Program.launch(url));
    }

} // OperatorHelpTask
