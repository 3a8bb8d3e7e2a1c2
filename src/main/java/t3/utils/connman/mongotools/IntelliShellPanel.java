/*
 * Extends the tool path panel for the 'mongo' shell with a group for an optional mongorc.js file:
 * a checkbox that gates a path field and a browse button. RcToggleListener follows the checkbox,
 * RcBrowseListener fills the field, and the accessors here let ToolsVersionPanel load and save
 * both values. The superclass constructor calls createPanel, so this override runs before this
 * class's constructor body ends, and the rc widgets exist before any accessor can be used.
 */
package t3.utils.connman.mongotools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import t3.utils.swt.TabHost;
import app.utils.gui.Icons;

public class IntelliShellPanel extends ToolPathPanel{

    /**
     * These fields must stay without initializers: createPanel assigns them during the superclass
     * constructor, and an initializer would run afterwards and overwrite them with its own value.
     */
    Text rcPathText;
    Button useRcCheckBox;
    ToolBar rcToolBar;

    IntelliShellPanel(TabHost tabs){
        this(tabs,null);
    }

    IntelliShellPanel(TabHost tabs, String title){
        super(tabs, "IntelliShell", "mongo", "IntelliShell requires access to a 'mongo' shell executable in " +
                "order to operate. The shell executable is called 'mongo' on Mac and Linux systems or " +
                "'mongo.exe' on Windows systems, and can be found in the 'bin' directory of your " +
                "local MongoDB installation.\n");
    }

    @Override
    public Composite createPanel(TabHost tabs) {
        final Composite panel = super.createPanel(tabs);
        final Shell shell = panel.getShell();
        // The group spans all three columns of the superclass grid and has two columns of its own.
        // The separator and the checkbox each fill a row, and the path field sits beside the
        // browse toolbar.
        Composite rcGroup = new Composite(panel, SWT.NONE);
        rcGroup.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(3,1).create());
        rcGroup.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).create());
        Label separator = new Label(rcGroup, SWT.SEPARATOR | SWT.HORIZONTAL);
        separator.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.TOP).grab(true, false)
                .span(2, 1).create());
        useRcCheckBox = new Button(rcGroup, SWT.CHECK);
        useRcCheckBox.setLayoutData(GridDataFactory.fillDefaults().span(2,1).create());
        useRcCheckBox.setText("Use the following mongorc.js file");
        rcPathText = new Text(rcGroup, SWT.BORDER);
        rcPathText.setLayoutData(GridDataFactory.fillDefaults().grab(true,false).indent(36, 0).create());
        rcToolBar = new ToolBar(rcGroup, SWT.FLAT);
        rcToolBar.setLayoutData(GridDataFactory.fillDefaults().create());
        ToolItem browseItem = new ToolItem(rcToolBar, SWT.PUSH);
        browseItem.setImage(Icons.getImage("/t3/utils/fc/16x16/folder_explore.png"));
        browseItem.addSelectionListener(new RcBrowseListener(this,shell));
        // Everything starts unchecked, with the field and browse button disabled, which is the
        // state RcToggleListener sets for an unchecked box.
        rcToolBar.setEnabled(false);
        useRcCheckBox.setSelection(false);
        useRcCheckBox.addSelectionListener(new RcToggleListener(this));
        rcPathText.setEnabled(false);
        return panel;
    }

    public boolean isRcEnabled() {
        return useRcCheckBox.getSelection();
    }

    /**
     * Enables the field and toolbar directly, because setting a checkbox's selection in code
     * raises no selection event and RcToggleListener does not run.
     */
    public void setRcEnabled(boolean newValue) {
        useRcCheckBox.setSelection(newValue);
        rcPathText.setEnabled(newValue);
        rcToolBar.setEnabled(newValue);
    }

    public String getRcPath() {
        return rcPathText.getText();
    }

    /**
     * SWT's Text.setText rejects null, so callers must pass a string.
     */
    public void setRcPath(String newValue) {
        rcPathText.setText(newValue);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        useRcCheckBox.setEnabled(enabled);
        // The path field and its browse button stay disabled while the box is unchecked, even
        // when the panel is enabled.
        rcPathText.setEnabled(useRcCheckBox.getSelection() && enabled);
        rcToolBar.setEnabled(useRcCheckBox.getSelection() && enabled);
    }
}
