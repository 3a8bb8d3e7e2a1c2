/*
 * Opens the aggregation tutorial link with the system's default program when the item is selected;
 * the stored composite is not used.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import app.utils.Links;

class TutorialLinkListener extends SelectionAdapter {

    final AggregationComposite ac;

    TutorialLinkListener(final AggregationComposite ac) {
        this.ac = ac;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        Program.launch(Links.AGGREGATION_TUTORIAL);
    }

} // TutorialLinkListener
