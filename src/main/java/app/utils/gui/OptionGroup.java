/*
 * Puts a wrapping description label and caller-built content in one single-column composite that
 * stretches across its parent, so the two are shown or hidden together.
 */
package app.utils.gui;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A description above a content area; hiding it hides both.
 */
public class OptionGroup {

    private final Composite group;

    public OptionGroup(Composite parent, String description) {
        group = new Composite(parent, SWT.NONE);
        group.setLayout(new GridLayout(1, false));
        group.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        Label label = new Label(group, SWT.WRAP);
        label.setText(description);
        label.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
    }

    /**
     * The consumer gets the group as parent, so its controls sit below the description and hide
     * with it.
     */
    public void addContent(Consumer<Composite> content) {
        content.accept(group);
    }

    public void setVisible(boolean visible) {
        // Hiding alone would keep the group's cell, so the group is also excluded from the
        // parent's grid and the parent and all its descendants are laid out again to close the
        // gap.
        group.setVisible(visible);
        ((GridData) group.getLayoutData()).exclude = !visible;
        group.getParent().layout(true, true);
    }
}
