/*
 * Loads an aggregation script file into the editor, either through a file dialog or directly by
 * path through the static open method.
 */
package t3.dataman.aggregation;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.FileDialog;

class OpenQueryListener extends SelectionAdapter {

    final AggregationComposite ac;

    OpenQueryListener(final AggregationComposite ac) {
        this.ac = ac;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        final FileDialog dialog = new FileDialog(ac.getShell(), SWT.OPEN);
        dialog.setText("Open Aggregate Query");
        dialog.setFilterExtensions(new String[] { "*.js", "*.*" });
        final String path = dialog.open();
        // A null path means the dialog was cancelled, and nothing is loaded.
        if (path != null) {
            open(ac, path);
        }
    }

    static void open(final AggregationComposite ac, final String path) {
        try {
            // The whole file is read as UTF-8. If reading or loadScript throws, the file name and
            // the saved and modified flags stay unchanged, and the error goes to
            // handleScriptError.
            final String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
            ac.loadScript(path, text);
            // These run only after a successful load, leaving the editor tied to the path, marked
            // saved and unmodified, and the opening logged.
            ac.setFileName(path);
            ac.setSaved(true);
            ac.setModified(false);
            ac.logFileOpened(path);
        } catch (final Exception ex) {
            ac.handleScriptError("Open aggregate query", ex);
        }
    }

} // OpenQueryListener
