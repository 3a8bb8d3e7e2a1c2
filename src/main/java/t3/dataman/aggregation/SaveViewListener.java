/*
 * Asks the composite to save the pipeline as a view, always passing false to saveAsView.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SaveViewListener extends SelectionAdapter {

    final AggregationComposite ac;

    SaveViewListener(final AggregationComposite ac) {
        this.ac = ac;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        ac.saveAsView(false);
    }

} // SaveViewListener
