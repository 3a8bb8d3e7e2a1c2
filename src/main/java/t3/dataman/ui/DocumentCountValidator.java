/*
 * Checks text typed into a JFace input dialog as a document count, returning an error message to
 * reject it or null to accept it.
 */
package t3.dataman.ui;

import org.eclipse.jface.dialogs.IInputValidator;

class DocumentCountValidator implements IInputValidator {

    final AppWindow window;

    DocumentCountValidator(final AppWindow window) {
        this.window = window;
    }


    @Override
    public String isValid(final String newText) {
        try {
            // Only whole numbers of 1 or more pass: "0" or "-3" get the count message, while
            // "abc", "2.5" or a value past Integer.MAX_VALUE fail to parse and get "Invalid
            // input".
            final int i = Integer.parseInt(newText);
            if (i <= 0) {
                return "At least 1 document needs to be loaded";
            } else {
                return null;
            }
        } catch (final NumberFormatException e1) {
            return "Invalid input";
        }
    }

}
