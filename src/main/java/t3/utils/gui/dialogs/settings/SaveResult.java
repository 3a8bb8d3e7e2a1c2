package t3.utils.gui.dialogs.settings;

/**
 * A page's refusal to save, with the message to show; pages that saved return null.
 */
public class SaveResult {
    public final String message;

    public SaveResult(String message) {
        this.message = message;
    }
}
