/*
 * Describes one radio choice with a value, a label and a lazily supplied description, and builds
 * its SWT radio button once. The button forwards selection events to the onSelect callback through
 * RadioSelectionListener. It starts enabled or disabled as given to the constructor. The String
 * constructors wrap a fixed description in a supplier.
 */
package app.utils.gui;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class RadioOption {

    protected final Object value;

    protected final String label;

    /**
     * Called on each getDescription, which casts the result to String.
     */
    protected final Supplier descriptionSupplier;

    private Button button = null;

    private boolean enabled = true;

    public RadioOption(Object value,
                       String label,
                       Supplier descriptionSupplier,
                       boolean enabled) {
        this.value = value;
        this.label = label;
        this.descriptionSupplier = descriptionSupplier;
        this.enabled = enabled;
    }

    public RadioOption(Object value, String label, Supplier descriptionSupplier) {
        this(value, label, descriptionSupplier, true);
    }

    public RadioOption(Object value, String label, String description) {
        // The method reference needs a non-null description when the option is constructed.
        this(value, label, description::toString, true);
    }

    public RadioOption(Object value, String label, String description, boolean enabled) {
        this(value, label, description::toString, enabled);
    }

    public Button buildRadioButton(Composite parent, Consumer onSelect) {
        if (this.button != null) {
            // Each option owns one button, so building it twice throws.
            throw new SWTException(this.getClass() + " radio button has already been created");
        }
        this.button = new Button(parent, SWT.RADIO);
        this.button.setText(this.label);
        this.button.addSelectionListener(new RadioSelectionListener(this, onSelect));
        this.button.setEnabled(this.enabled);
        return this.button;
    }

    public Button getButton() {
        return this.button;
    }

    public Object getValue() {
        return this.value;
    }

    public String getLabel() {
        return this.label;
    }

    public String getDescription() {
        return (String) this.descriptionSupplier.get();
    }

}
