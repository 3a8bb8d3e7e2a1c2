package app.utils;

/**
 * The verdict on a field name typed for an imported column.
 */
public enum HeaderValidationResult {

    IS_VALID(""),
    CONTAINS_DOT("The name contains a dot; the value is stored in a nested document."),
    EMPTY("A field name must not be empty."),
    STARTS_WITH_DOLLAR("A field name must not start with '$'.");

    private final String message;

    HeaderValidationResult(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
