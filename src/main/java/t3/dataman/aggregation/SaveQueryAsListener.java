/*
 * Saves the aggregation script, asking for a file when none is given. The static save method is
 * shared with the Save and Save drop-down listeners. This listener always passes null, so it
 * always opens the dialog.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.FileDialog;

class SaveQueryAsListener extends SelectionAdapter {

    final AggregationComposite ac;

    SaveQueryAsListener(final AggregationComposite ac) {
        this.ac = ac;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        save(ac, null);
    }

    /** Saves to fileName, or to a file the user picks when fileName is null. */
    static void save(final AggregationComposite ac, String fileName) {
        // Nothing is asked or written when the composite rejects the pipeline.
        if (!ac.validateForSave()) {
            return;
        }
        if (fileName == null) {
            final FileDialog dialog = new FileDialog(ac.getShell(), SWT.SAVE);
            dialog.setText("Save Aggregate Query");
            dialog.setFilterExtensions(new String[] { "*.js", "*.*" });
            // The native dialog asks before replacing an existing file, so no second check is made
            // here.
            dialog.setOverwrite(true);
            fileName = dialog.open();
            // A cancelled dialog returns null and ends the save with no change.
            if (fileName == null) {
                return;
            }
            // Adds an extension only when none is given, e.g. "pipeline" becomes "pipeline.js".
            // The test looks at the whole path, not just the last name.
            if (!fileName.contains(".")) {
                fileName += ".js";
            }
        }
        try {
            // The file name and the saved and unmodified flags change only when saveScript reports
            // success.
            if (ac.saveScript(fileName, ac.getScriptText())) {
                ac.setFileName(fileName);
                ac.setSaved(true);
                ac.setModified(false);
            }
        } catch (final Exception ex) {
            // Any failure, including one thrown by the setters, goes to the composite's script
            // error handling rather than out of the listener.
            ac.handleScriptError("Save aggregate query", ex);
        }
    }

} // SaveQueryAsListener
