package app.utils;

/**
 * Features that need a licence.
 */
public enum Feature {
    SQL_EXPORT("SQL Export");

    public final String displayName;

    Feature(String displayName) {
        this.displayName = displayName;
    }
}
