/*
 * Extends OptionButton with a text box beside the check box whose content becomes the option's
 * argument, enabled only while the box is checked. customizeLayout creates the text box during
 * buildButton and attaches the queued modify listeners. One of these, added by the constructor,
 * colours the text red whenever the validator reports an error. getValue pairs the key with the
 * text.
 */
package app.utils.gui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import app.utils.CommandOption;
import org.eclipse.jface.layout.GridDataFactory;
import app.utils.gui.WidgetFactory;

public class TextOption extends OptionButton {

    Text textBox;

    protected ValidationRule validator = null;

    /**
     * Queued until the text box exists; after that, addModifyListener also attaches each new
     * listener directly.
     */
    private final List<ModifyListener> modifyListeners = new ArrayList<>();

    public TextOption(String key, String text, String helpKey, boolean selectedByDefault) {
        super(key, text, helpKey, selectedByDefault);
        this.modifyListeners.add(e -> this.updateValidationColor());
    }

    public void updateValidationColor() {
        // A null foreground restores the default colour, and an empty error string counts as
        // valid.
        this.textBox.setForeground(currentValidationError().isEmpty() ? null : Colors.rgb(200, 10, 10));
    }

    @Override
    protected void customizeLayout(Composite parent) {
        this.textBox = (Text) WidgetFactory.TEXT.create(parent);
        this.textBox.setLayoutData(
            GridDataFactory.fillDefaults().grab(true, false).create());
        this.textBox.setEnabled(button.getSelection());
        this.modifyListeners.forEach(this.textBox::addModifyListener);
        // This second listener keeps the text box's enabled state in step with the check box.
        this.button.addSelectionListener(new TextOptionSelectionListener(this));
        this.getNamer().nameTextBox(this.textBox, "argumentTextBox");
        this.updateValidationColor();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The text box is enabled only when enabling is requested, the button ended up enabled,
        // and it is checked.
        this.textBox.setEnabled(enabled && this.button.getEnabled() && this.button.getSelection());
    }

    @Override
    public CommandOption getValue() {
        return new CommandOption(this.key, this.textBox.getText());
    }

    private String currentValidationError() {
        if (this.validator == null) {
            return "";
        } else {
            return this.validator.getValidationError(this.textBox.getText());
        }
    }

    public void setValidator(ValidationRule validator) {
        this.validator = validator;
    }

    public void addModifyListener(ModifyListener listener) {
        this.modifyListeners.add(listener);
        if (this.textBox != null) {
            this.textBox.addModifyListener(listener);
        }
    }

    public void setText(String text) {
        if (this.textBox == null) {
            return;
        }
        this.textBox.setText(text);
    }

    public String getText() {
        if (this.textBox == null) {
            return null;
        }
        return this.textBox.getText();
    }

}
