/*
 * Opens operator help for the selected stage's operator.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OperatorReferenceLinkListener extends SelectionAdapter {

    final AggregationComposite ac;

    OperatorReferenceLinkListener(final AggregationComposite ac) {
        this.ac = ac;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        final Stage stage = ac.getSelectedStage();
        // With no stage selected, null is passed, so showOperatorHelp receives no operator name.
        ac.showOperatorHelp(stage == null ? null : stage.getOperator());
    }

} // OperatorReferenceLinkListener
