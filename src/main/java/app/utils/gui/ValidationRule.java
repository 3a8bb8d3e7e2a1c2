/*
 * Rule that returns a validation error message for a text; TextOption treats an empty result as
 * valid.
 */
package app.utils.gui;

@FunctionalInterface
public interface ValidationRule {

    public String getValidationError(String path);

}
