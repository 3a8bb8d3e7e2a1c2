package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CopyQueryListener extends SelectionAdapter {

    final AggregationComposite ac;

    CopyQueryListener(final AggregationComposite ac) {
        this.ac = ac;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        final org.eclipse.swt.dnd.Clipboard clipboard = new org.eclipse.swt.dnd.Clipboard(ac.getDisplay());
        clipboard.setContents(new Object[] { ac.buildScript() }, new org.eclipse.swt.dnd.Transfer[] { org.eclipse.swt.dnd.TextTransfer.getInstance() });
        clipboard.dispose();
    }

} // CopyQueryListener
