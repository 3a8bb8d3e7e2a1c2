/*
 * Marks the editor as modified whenever an option control is selected, without checking whether
 * its value changed.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OptionSelectionListener extends SelectionAdapter {

    final AggregationComposite ac;

    OptionSelectionListener(final AggregationComposite ac) {
        this.ac = ac;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        ac.setModified(true);
    }

} // OptionSelectionListener
