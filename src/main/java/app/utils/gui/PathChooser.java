/*
 * Lays out a text box and two tool buttons for entering a path, and keeps the path field in step
 * with the text. Typing reports each change through onChange. Return, the apply button and a path
 * picked with the browse button report the path through onConfirm. The browse button takes its
 * path from pathSupplier, where null means nothing was chosen.
 */
package app.utils.gui;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import app.utils.gui.WidgetFactory;

public final class PathChooser extends Composite {

    final Text textBox;

    /**
     * Last text seen by the modify listener or set through setPath or browsing; the key and apply
     * listeners read it.
     */
    String path;

    public PathChooser(Composite parent, Consumer onChange, Consumer onConfirm, Supplier pathSupplier) {
        super(parent, SWT.NONE);

        this.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).create());
        this.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

        this.textBox = (Text) WidgetFactory.TEXT.create(this);
        this.textBox.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
        this.textBox.addKeyListener(new EnterKeyListener(this, onConfirm));
        this.textBox.addModifyListener(event -> {
            path = this.textBox.getText();
            onChange.accept(path);
        });

        // Takes the path from the text box before any modify event has fired.
        this.path = this.textBox.getText();

        ToolBar buttonBar = new ToolBar(this, SWT.FLAT);
        buttonBar.setLayoutData(GridDataFactory.swtDefaults().align(SWT.LEFT, SWT.CENTER).create());

        ToolItem toolItem = new ToolItem(buttonBar, SWT.PUSH);
        toolItem.setImage(Icons.getImage("/t3/utils/fc/16x16/folder_explore.png"));
        toolItem.setToolTipText("Opens a file/directory chooser dialog");
        // The browse listener receives onConfirm as its change callback, so a chosen path is
        // confirmed at once.
        toolItem.addSelectionListener(new BrowseButtonListener(this, pathSupplier, onConfirm));

        toolItem = new ToolItem(buttonBar, SWT.PUSH);
        toolItem.setToolTipText("Applies the currently selected path");
        toolItem.setImage(Icons.getImage("/t3/utils/fc/16x16/tick.png"));
        toolItem.addSelectionListener(new ApplyButtonListener(this, onConfirm));
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
        this.textBox.setText(path);
    }

    public void focusText() {
        this.textBox.setFocus();
    }

}
