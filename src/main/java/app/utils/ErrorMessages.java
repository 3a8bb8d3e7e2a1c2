package app.utils;

/**
 * Texts for errors shown to the user.
 */
public final class ErrorMessages {

    private ErrorMessages() {
    }

    /** The prefix followed by the message of the error, or its class name when it has none. */
    public static String describe(String prefix, Throwable e) {
        String message = e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
        return prefix == null || prefix.isEmpty() ? message : prefix + ": " + message;
    }
}
