/*
 * Lays out a text box and a browse button for entering a path, with no confirm action. Each edit
 * stores the text and reports it through onChange. The browse button fills the text box with a
 * path from pathSupplier, and setBrowseEnabled switches that button on or off by itself.
 */
package app.utils.gui;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import app.utils.gui.WidgetFactory;

public final class PathField extends Composite {

    final Text textBox;

    private final ToolItem browseItem;

    /**
     * Copy of the text box content, updated by the modify listener and by setText, and returned by
     * getText.
     */
    private String currentText;

    public PathField(Composite parent, Consumer onChange, Supplier pathSupplier) {
        super(parent, SWT.NONE);

        this.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).create());
        this.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

        this.textBox = (Text) WidgetFactory.TEXT.create(this);
        this.textBox.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());

        this.textBox.addModifyListener(event -> {
            currentText = this.textBox.getText();
            onChange.accept(currentText);
        });

        // Starts from the text box content, since no modify event has fired yet.
        this.currentText = this.textBox.getText();

        ToolBar buttonBar = new ToolBar(this, SWT.FLAT);
        buttonBar.setLayoutData(GridDataFactory.swtDefaults().align(SWT.LEFT, SWT.CENTER).create());
        this.browseItem = new ToolItem(buttonBar, SWT.PUSH);
        this.browseItem.setImage(PathField.loadBrowseIcon());
        // Browsing only sets the text box, so any report to onChange comes through the modify
        // listener.
        this.browseItem.addSelectionListener(new BrowseSelectionListener(this, pathSupplier));
    }

    public void setBrowseEnabled(boolean enabled) {
        this.browseItem.setEnabled(enabled);
    }

    public String getText() {
        return currentText;
    }

    public void setText(String text) {
        this.currentText = text;
        this.textBox.setText(text);
    }

    public void focusText() {
        this.textBox.setFocus();
    }

    private static Image loadBrowseIcon() {
        return Icons.getImage("/t3/utils/fc/16x16/folder_explore.png");
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.textBox.setEnabled(enabled);
    }

}
