/*
 * Buffers all written text in memory. Only close puts it on the system clipboard, as plain text,
 * so nothing reaches the clipboard unless close is called.
 */
package t3.utils.transfer.pipeline.output.writer;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Collects the text and puts it on the clipboard when closed.
 */
public class ClipboardOutputWriter implements OutputWriter {

    private final Display display;
    private final StringBuilder text = new StringBuilder();

    public ClipboardOutputWriter(Shell shell) {
        // When no shell is given, the default display is used.
        this.display = shell != null ? shell.getDisplay() : Display.getDefault();
    }

    @Override
    public void write(String text) {
        this.text.append(text);
    }

    @Override
    public void close() {
        // syncExec runs the clipboard work on the UI thread and blocks the caller until it is
        // done, so close can be called from a worker thread.
        display.syncExec(() -> {
            Clipboard clipboard = new Clipboard(display);
            clipboard.setContents(new Object[] { text.toString() }, new Transfer[] { TextTransfer.getInstance() });
            clipboard.dispose();
        });
    }
}
