/*
 * Copies the script built by the editor to the system clipboard as plain text.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CopyQueryListener extends SelectionAdapter {

    final AggregationComposite ac;

    CopyQueryListener(final AggregationComposite ac) {
        this.ac = ac;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        // A new Clipboard is made per click and disposed right after setContents, since SWT
        // clipboards hold native resources.
        final Clipboard clipboard = new Clipboard(ac.getDisplay());
        clipboard.setContents(new Object[] { ac.buildScript() }, new Transfer[] { TextTransfer.getInstance() });
        clipboard.dispose();
    }

} // CopyQueryListener
