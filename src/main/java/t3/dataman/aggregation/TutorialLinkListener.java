package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TutorialLinkListener extends SelectionAdapter {

    final AggregationComposite ac;

    TutorialLinkListener(final AggregationComposite ac) {
        this.ac = ac;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        org.eclipse.swt.program.Program.launch(app.utils.Links.AGGREGATION_TUTORIAL);
    }

} // TutorialLinkListener
