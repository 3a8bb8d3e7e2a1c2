/*
 * A read-only drop-down that shows one label per tool version, in list order, and maps the
 * selected index back to the version at that index in the given list. The first entry starts
 * selected, and each selection the user makes is passed to the onChange callback when one is set.
 */
package app.utils.gui;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

import t3.utils.tools.ToolVersion;

/**
 * A read-only drop-down of tool versions.
 */
public class ToolVersionCombo extends Composite {
    private final Combo combo;
    private final List<ToolVersion> values;
    private Consumer<ToolVersion> onChange;

    public ToolVersionCombo(Composite parent, List<ToolVersion> values, Function<ToolVersion, String> labels) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        this.values = values;
        combo = new Combo(this, SWT.READ_ONLY);
        values.forEach(v -> combo.add(labels.apply(v)));
        combo.select(0);
        combo.addListener(SWT.Selection, e -> {
            if (onChange != null) {
                onChange.accept(getValue());
            }
        });
    }

    public void setOnChange(Consumer<ToolVersion> onChange) {
        this.onChange = onChange;
    }

    /**
     * Combo indexes match list indexes because the labels were added in the order of values.
     */
    public ToolVersion getValue() {
        return values.get(combo.getSelectionIndex());
    }

    /** A version not in the list leaves the selection unchanged. */
    public void setValue(ToolVersion version) {
        // indexOf uses equals, so an equal version selects its entry even if it is a different
        // instance.
        int index = values.indexOf(version);
        if (index >= 0) {
            // A programmatic select sends no Selection event in SWT, so onChange is not called
            // here.
            combo.select(index);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The inner combo is set as well, so its own enabled state follows the composite's.
        super.setEnabled(enabled);
        combo.setEnabled(enabled);
    }
}
