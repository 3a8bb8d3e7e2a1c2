package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PasteQueryListener extends SelectionAdapter {

    final AggregationComposite ac;

    PasteQueryListener(final AggregationComposite ac) {
        this.ac = ac;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        final org.eclipse.swt.dnd.Clipboard clipboard = new org.eclipse.swt.dnd.Clipboard(ac.getDisplay());
        final String text = (String) clipboard.getContents(org.eclipse.swt.dnd.TextTransfer.getInstance());
        clipboard.dispose();
        if (text == null) {
            return;
        }
        try {
            ac.loadScript(null, text);
        } catch (final Exception ex) {
            ac.handleScriptError("Paste aggregate query", ex);
        }
    }

} // PasteQueryListener
