/*
 * Loads the clipboard's text into the aggregation editor as a script when the paste action is
 * chosen. If the clipboard has no text, nothing happens, and any failure while loading goes to the
 * composite's error handler.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PasteQueryListener extends SelectionAdapter {

    final AggregationComposite ac;

    PasteQueryListener(final AggregationComposite ac) {
        this.ac = ac;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        final Clipboard clipboard = new Clipboard(ac.getDisplay());
        final String text = (String) clipboard.getContents(TextTransfer.getInstance());
        // The clipboard holds native resources, so it is disposed as soon as the text is read.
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
