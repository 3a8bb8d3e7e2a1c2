/*
 * Saves the query to the composite's current file name, or through the file dialog when there is
 * none, by delegating to SaveQueryAsListener.save.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SaveQueryListener extends SelectionAdapter {

    final AggregationComposite ac;

    SaveQueryListener(final AggregationComposite ac) {
        this.ac = ac;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        SaveQueryAsListener.save(ac, ac.getFileName());
    }

} // SaveQueryListener
