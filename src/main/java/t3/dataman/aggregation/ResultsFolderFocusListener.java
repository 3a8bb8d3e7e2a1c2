/*
 * Records in the composite's tabSection that the results area was the last to take focus, each
 * time a control this is attached to gains focus.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.utils.gui.TabArea;

class ResultsFolderFocusListener extends FocusAdapter {

    final AggregationComposite ac;

    ResultsFolderFocusListener(final AggregationComposite ac) {
        this.ac = ac;
    }

    @Override
    public void focusGained(final FocusEvent e) {
        ac.tabSection = TabArea.RESULTS_TAB;
    }

} // ResultsFolderFocusListener
