/*
 * Contract for resettable components: reset, dirty and validity checks, with isApplicable
 * defaulting to true.
 */
package app.utils.gui;

public interface Resettable {

    public void reset();

    public default boolean isApplicable() {
        return true;
    }

    public boolean isDirty();

    public boolean isValid();

}
