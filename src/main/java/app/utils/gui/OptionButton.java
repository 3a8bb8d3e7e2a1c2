/*
 * Describes a command option shown as a check box, built once into its own three-column composite.
 * buildButton creates the button, applies support and the default selection, attaches the
 * selection listeners that addSelectionListener queued earlier, and lets subclasses add widgets
 * through customizeLayout. It then names the button through a ControlNamer. The selected flag
 * means checked and enabled together, and getValue turns the option into a CommandOption by its
 * key.
 */
package app.utils.gui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import app.utils.CommandOption;
import t3.utils.naming.ControlNamer;
import t3.utils.naming.NamerRegistry;
import t3.utils.widgets.WidgetUtils;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;

public class OptionButton {

    protected ControlNamer namer = NamerRegistry.getInstance().getNamer("OptionButton");

    /**
     * Holds listeners added before the button exists; buildButton attaches them all at once.
     */
    protected final List<SelectionListener> pendingListeners = new ArrayList<>();

    protected Button button = null;

    public final String key;

    public final String text;

    public final String helpKey;

    /**
     * Holds the default until buildButton runs; after that it is true only while the button is
     * both checked and enabled.
     */
    protected boolean selected;

    public OptionButton(String key, String text, String helpKey, boolean selectedByDefault) {
        this.key = key;
        this.text = text;
        this.helpKey = helpKey;
        this.selected = selectedByDefault;
    }

    public Button createButton(Composite parent) {
        return this.buildButton(parent, true);
    }

    public Button buildButton(Composite parent, boolean register) {
        if (this.button != null) {
            // Each instance builds its button once, and a second call throws.
            throw new SWTException(this.getClass() + " button has already been created");
        }
        Composite composite = new Composite(parent, SWT.NO_RADIO_GROUP);
        composite.setLayout(GridLayoutFactory.swtDefaults().numColumns(3).create());
        composite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
        this.button = new Button(composite, SWT.CHECK);
        this.button.setText(this.text);
        this.button.setEnabled(isSupported());
        // This listener is added before the queued ones, so the selected flag is already updated
        // when they run on a click, since SWT calls listeners in the order they were added.
        this.button.addSelectionListener(new ButtonSelectionListener(this));
        this.button.setSelection(selected);
        this.pendingListeners.forEach(this.button::addSelectionListener);
        this.customizeLayout(composite);
        WidgetUtils.setHelpKey(composite, this.helpKey);
        if (register) {
            this.getNamer().nameButton(this.button, this.key);
        }
        // A button disabled by isSupported never starts selected, even when it is selected by
        // default.
        this.selected = this.button.getSelection() && this.button.isEnabled();
        return this.button;
    }

    /**
     * Requires a built button; the flag stays false while the button is disabled.
     */
    public void setSelected(boolean selection) {
        this.button.setSelection(selection);
        this.selected = selection && this.button.isEnabled();
    }

    protected void customizeLayout(Composite composite) {
    }

    public void setEnabled(boolean enabled) {
        this.button.setEnabled(enabled && this.isSupported());
        this.selected = this.button.isEnabled() && this.button.getSelection();
    }

    public boolean getEnabled() {
        return this.button.getEnabled();
    }

    public boolean isSupported() {
        return true;
    }

    public CommandOption getValue() {
        return new CommandOption(this.key);
    }

    public boolean getSelected() {
        // Also rechecks isSupported, which subclasses may override.
        return this.selected && this.isSupported();
    }

    public Button getButton() {
        return this.button;
    }

    public void addSelectionListener(SelectionListener listener) {
        if (this.button != null) {
            this.button.addSelectionListener(listener);
        } else {
            this.pendingListeners.add(listener);
        }
    }

    protected ControlNamer getNamer() {
        return this.namer;
    }

    public void setNamer(ControlNamer namer) {
        this.namer = namer;
    }

    public String getKey() {
        return this.key;
    }

}
