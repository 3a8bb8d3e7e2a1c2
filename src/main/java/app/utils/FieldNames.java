/*
 * Checks a typed field name and returns the first broken rule in order: blank, leading "$", then a
 * dot.
 */
package app.utils;

public final class FieldNames {

    private FieldNames() {
    }

    public static HeaderValidationResult validate(String name) {
        if (name.trim().isEmpty()) return HeaderValidationResult.EMPTY;
        if (name.startsWith("$")) return HeaderValidationResult.STARTS_WITH_DOLLAR;
        if (name.contains(".")) return HeaderValidationResult.CONTAINS_DOT;
        return HeaderValidationResult.IS_VALID;
    }
}
