/*
 * Binds one radio button to one import format, so that selecting the button makes the dialog
 * record that format and show its description.
 */
package app.utils.export;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ImportFormatListener extends SelectionAdapter {
    final ImportFormat format;
    final ImportFormatDialog dialog;

    ImportFormatListener(ImportFormatDialog dialog, ImportFormat format) {
        this.dialog = dialog;
        this.format = format;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.setSelectedFormat(format);
    }
}
