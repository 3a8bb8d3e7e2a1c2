/*
 * Shows an information dialog titled "Invalid field name" with the validation result's message,
 * parented to the shell of the panel that owns the header editor.
 */
package t3.utils.export.importui;

import app.utils.HeaderValidationResult;
import t3.utils.gui.dialogs.ErrorDialogs;

class InvalidHeaderNotifier implements Runnable {
    InvalidHeaderNotifier(HeaderEditingSupport editingSupport, HeaderValidationResult validationResult) {
        this.editingSupport = editingSupport;
        this.validationResult = validationResult;
    }

    @Override
    public void run() {
        ErrorDialogs.openInformation(
                editingSupport.owner.getShell(),
                "Invalid field name",
                validationResult.getMessage());
    }

    final HeaderEditingSupport editingSupport;
    final HeaderValidationResult validationResult;
}
