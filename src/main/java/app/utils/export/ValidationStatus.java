/*
 * Results of ReservedNamePanel.validate, each carrying its user-facing message; COMPLETE carries
 * an empty message.
 */
package app.utils.export;

public enum ValidationStatus {
    COMPLETE(""),
    PREFIX_INCOMPLETE("Please select a prefix for collections/databases with OS reserved names."),
    CHAR_REPLACEMENT_INCOMPLETE("Please select a replacement for all OS reserved characters in database/collection names.");

    private String message;

    ValidationStatus(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
