/*
 * Builds one tab that chooses where a tool executable comes from: the bundled copy, the one found
 * on PATH, or a user-given file. Radio listeners toggle the custom field and browse button through
 * setCustomEnabled. applySetting turns a stored ToolSetting into radio state, and getSetting turns
 * radio state back into a ToolSetting via ToolLocator. The constructor builds the widgets and
 * registers the tab at once, so each instance adds one tab to its TabHost.
 */
package t3.utils.connman.mongotools;

import com.google.common.base.Strings;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.Platform;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import t3.utils.swt.TabHost;
import t3.utils.tools.AutoSetting;
import t3.utils.tools.CustomSetting;
import t3.utils.tools.NamedSetting;
import t3.utils.tools.ToolLocator;
import t3.utils.tools.ToolSetting;
import t3.utils.tools.ToolVersion;
import app.utils.gui.Icons;

public class ToolPathPanel {
    private final String displayName;
    private final String toolName;
    private final String description;
    private Composite panel;
    private Button defaultButton;
    /**
     * Package-visible so that PathBrowseListener can switch the radios and fill the path field.
     */
    Button pathButton;
    Button customButton;
    private ToolBar browseToolBar;
    private Label descriptionLabel;
    Text customPathText;

    /**
     * A null or empty display name falls back to toolName, and a null description becomes empty
     * after trimming. createPanel runs last, so the fields it reads are already set; a subclass
     * override also runs here.
     */
    protected ToolPathPanel(TabHost tabs,String displayName,String toolName,String description){
        if ((toolName == null) || toolName.isEmpty()){
            throw new RuntimeException("toolName cannot be null or empty");
        }
        this.toolName = toolName;
        this.displayName = Strings.isNullOrEmpty(displayName) ? toolName : displayName;
        this.description = Strings.nullToEmpty(description).trim();
        createPanel(tabs);
    }


    /**
     * Used only by the two factories, so those tabs are titled with the tool name.
     */
    private ToolPathPanel(TabHost tabs, String toolName, String description){
        this(tabs,toolName,toolName,description);
    }

    public Composite createPanel(TabHost tabs) {
        // On a three-column grid each radio takes its own row, the custom path field and browse
        // toolbar sit side by side, and the description, when present, spans a row below.
        panel = new Composite(tabs.getRoot(), SWT.NONE);
        panel.setLayout(GridLayoutFactory.swtDefaults().margins(10, 10).spacing(5, 10).numColumns(3).create());
        defaultButton = new Button(panel, SWT.RADIO);
        defaultButton.setLayoutData(GridDataFactory.fillDefaults().span(2, 1).create());
        defaultButton.setText(buildButtonText(null));
        defaultButton.addSelectionListener(new PathDefaultListener(this));
        // The bundled option is greyed out when ToolLocator reports the tool unavailable;
        // setEnabled repeats this check.
        defaultButton.setEnabled(ToolLocator.isAvailable(toolName));
        pathButton = new Button(panel, SWT.RADIO);
        pathButton.setLayoutData(GridDataFactory.fillDefaults().span(3, 1).create());
        pathButton.setText("Use the '" + toolName + "' executable found on the 'PATH' environment variable");
        pathButton.addSelectionListener(new PathSystemListener(this));
        customButton = new Button(panel, SWT.RADIO);
        customButton.setLayoutData(GridDataFactory.fillDefaults().span(3,1).create());
        customButton.setText("Use the following '" + toolName + "' executable:");
        customPathText = new Text(panel, SWT.BORDER);
        customPathText.setLayoutData(GridDataFactory.fillDefaults().grab(true,false).indent(36, 0).create());
        customPathText.setEnabled(false);
        customButton.addSelectionListener(new PathCustomListener(this));
        browseToolBar = new ToolBar(panel, SWT.FLAT);
        browseToolBar.setLayoutData(GridDataFactory.fillDefaults().create());
        ToolItem browseItem = new ToolItem(browseToolBar, SWT.PUSH);
        browseItem.setImage(Icons.getImage("/t3/utils/fc/16x16/folder_explore.png"));
        browseItem.addSelectionListener(new PathBrowseListener(this, tabs));
        // The field and browse button start disabled and are enabled only through
        // setCustomEnabled.
        browseToolBar.setEnabled(false);
        if (!description.isEmpty()){
            descriptionLabel = new Label(panel, SWT.WRAP);
            descriptionLabel.setText(description);
            GridDataFactory descriptionData = GridDataFactory.fillDefaults().span(3, 1).indent(0, 5);
            // On Linux the label also grabs spare space in both directions.
            if (Platform.isLinux()){
                descriptionData.grab(true,true);
            }
            descriptionLabel.setLayoutData(descriptionData.create());
        }
        // Tabs appear in construction order, which ToolsVersionPanel.selectTab relies on.
        tabs.addTab(displayName,panel);
        return panel;
    }

    /**
     * For toolName 'mongodump' and version '3.4.2', the middle reads "executable (ver. 3.4.2)
     * bundled". A null or empty version gives "executable bundled".
     */
    private String buildButtonText(String version){
        return "Use the '" +
                    toolName +
                    "' executable " +
                    (Strings.isNullOrEmpty(version) ? "" : "(ver. " + version + ") ") +
                    "bundled with DocuDesk";

    }

    /**
     * Called from UI callbacks that background version lookups post, which may arrive after the
     * widgets are disposed. After the text changes the panel is laid out again, so the radio is
     * resized to fit.
     */
    public void updateVersion(String version){
        if (!defaultButton.isDisposed() && !panel.isDisposed()) {
            defaultButton.setText(buildButtonText(version));
            panel.update();
            panel.layout();
        }
    }

    final void setCustomEnabled(boolean enabled){
        customPathText.setEnabled(enabled);
        browseToolBar.setEnabled(enabled);
    }

    /**
     * An AutoSetting selects the bundled radio and a NamedSetting the PATH radio. A CustomSetting
     * selects the custom radio, fills its path and enables the field, since setSelection fires no
     * listener. Null or any other type falls back to bundled.
     */
    public void applySetting(ToolSetting setting) {
        if (setting instanceof AutoSetting){
            defaultButton.setSelection(true);
        } else if (setting instanceof NamedSetting){
            pathButton.setSelection(true);
        } else if (setting instanceof CustomSetting){
            customButton.setSelection(true);
            setCustomEnabled(true);
            customPathText.setText(setting.getPath());
        } else {
            defaultButton.setSelection(true);
        }
    }

    /**
     * The first selected radio decides. Bundled uses the given version, while the PATH and custom
     * choices always resolve with ToolVersion.AUTO. The result is null when no radio is selected.
     */
    ToolSetting getSetting(ToolVersion version) {
        if (defaultButton.getSelection()) {
            return ToolLocator.bundled(toolName, version);
        } else if (pathButton.getSelection()){
            return ToolLocator.onPath(toolName,ToolVersion.AUTO);
        } else if (customButton.getSelection()) {
            return ToolLocator.fromPath(toolName,customPathText.getText(), ToolVersion.AUTO);
        }
        return null;
    }

    /**
     * Builds the mongodump tab through the private constructor, so the tab is titled 'mongodump'.
     */
    static ToolPathPanel newDumpPanel(TabHost tabs) {
        return new ToolPathPanel(tabs,
                "mongodump",
                "Exporting to BSON format requires access to 'mongodump' executable in " +
                "order to operate. The executable is called 'mongodump' on Mac and Linux systems or " +
                "'mongodump.exe' on Windows systems, and can be found in the 'bin' directory of your " +
                "local MongoDB installation.\n");

    }

    /**
     * Builds the mongorestore tab the same way, titled 'mongorestore'.
     */
    static ToolPathPanel newRestorePanel(TabHost tabs) {
        return new ToolPathPanel(tabs,
                "mongorestore",
                "Importing from a BSON format requires access to 'mongorestore' executable in " +
                "order to operate. The executable is called 'mongorestore' on Mac and Linux systems or " +
                "'mongorestore.exe' on Windows systems, and can be found in the 'bin' directory of your " +
                "local MongoDB installation.\n");
    }

    /**
     * The bundled radio also depends on the panel's tool being available, as at creation. The
     * custom inputs need both the custom radio and an enabled panel.
     */
    public void setEnabled(boolean enabled){
        boolean toolAvailable = ToolLocator.isAvailable(toolName);
        defaultButton.setEnabled(toolAvailable && enabled);
        customButton.setEnabled(enabled);
        setCustomEnabled(customButton.getSelection() && enabled);
        pathButton.setEnabled(enabled);
    }
}
