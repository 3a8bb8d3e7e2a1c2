/*
 * Builds the tools settings area: a combo for the version of the bundled executables, an info
 * button, and a tab host holding the shell, mongorestore and mongodump path panels in that order.
 * Version numbers for the bundled radios are looked up on background threads, once at construction
 * when mongo is available and again on each combo change. The results are posted back to the UI
 * thread to relabel the three panels. The remaining methods forward settings between
 * ToolsSettingsPage and the panels, pairing each panel's choice with the combo's current version.
 */
package t3.utils.connman.mongotools;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.options.RestoreOptionChecker;
import t3.options.ShellOptionChecker;
import t3.options.ToolOptionChecker;
import app.utils.NamedThread;
import app.utils.VersionTriple;
import t3.utils.widgets.WidgetUtils;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import t3.utils.swt.TabHost;
import t3.utils.tools.ToolLocator;
import t3.utils.tools.ToolSetting;
import t3.utils.tools.ToolVersion;
import app.utils.gui.Icons;
import app.utils.gui.ToolVersionCombo;
import t3.utils.gui.dialogs.settings.ToolKind;

public class ToolsVersionPanel extends Composite{
    private static final String INFO_ICON_PATH = "/t3/utils/fi/16x16/information-3t.png";
    private ToolVersionCombo versionCombo;
    private TabHost container;
    private IntelliShellPanel shellPanel;
    private ToolPathPanel restorePanel;
    private ToolPathPanel dumpPanel;
    public ToolsVersionPanel(Composite parent){
        super(parent, SWT.NONE);
        buildUi();
    }

    /**
     * Resolves the bundled versions of mongodump, mongorestore and the shell in that order, each
     * through its own option checker, and formats each triple as first.second.third, for example
     * 3.6.4. An exception is logged at debug level and stops the remaining lookups, so later
     * entries stay null and their radios show no version; if the restore lookup fails, only
     * dumpVersion is filled. Touches no widgets, so it can run off the UI thread.
     */
    private VersionInfo loadVersions(ToolVersion version){
        String shellVersion = null;
        String restoreVersion = null;
        String dumpVersion = null;
        try {
            VersionTriple ver;
            ToolSetting dumpSetting = ToolLocator.bundled("mongodump", version);
            ver = ToolOptionChecker.query(dumpSetting.getToolName(), dumpSetting.getVersionString()).resolve();
            dumpVersion = "" + ver.first + "." + ver.second + "." + ver.third;
            ToolSetting restoreSetting = ToolLocator.bundled("mongorestore",version);
            ver = RestoreOptionChecker.query(restoreSetting.getToolName(), restoreSetting.getVersionString()).resolve();
            restoreVersion = "" + ver.first + "." + ver.second + "." + ver.third;
            ToolSetting shellSetting = ToolLocator.bundled("mongo",version);
            ver = ShellOptionChecker.query(shellSetting.getToolName(), shellSetting.getVersionString()).resolve();
            shellVersion = "" + ver.first + "." + ver.second + "." + ver.third;
        } catch (Exception e){
            Logger.debug(e);
        }
        return new VersionInfo(this,shellVersion,restoreVersion,dumpVersion);
    }

    private void buildUi(){
        this.setLayout(GridLayoutFactory.swtDefaults().numColumns(4).margins(0,0).create());
        this.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
        // Whether 'mongo' is available alone decides whether the version label, combo and info
        // button are enabled.
        boolean toolAvailable = ToolLocator.isAvailable("mongo");
        Label versionLabel = new Label(this, SWT.NONE);
        versionLabel.setLayoutData(GridDataFactory.swtDefaults().span(2,1).create());
        versionLabel.setText("Select the version of the MongoDB executables bundled with DocuDesk:");
        versionLabel.setEnabled(toolAvailable);
        // AUTO is left out of the combo, so only concrete versions can be picked; the PATH and
        // custom choices use AUTO on their own.
        List<ToolVersion> versionList = new ArrayList<ToolVersion>();
        for (ToolVersion ver : ToolVersion.values()){
           if (!ver.equals(ToolVersion.AUTO)){
               versionList.add(ver);
           }
        }
        versionCombo = new ToolVersionCombo(this,versionList, ToolVersion::getUserString);
        versionCombo.setLayoutData(GridDataFactory.swtDefaults().grab(true,false).align(SWT.RIGHT, SWT.FILL).create());
        // Each change reloads the versions on a thread and relabels all three bundled options,
        // unless another version was chosen meanwhile.
        versionCombo.setOnChange((ToolVersion version) -> {
          new NamedThread(() -> {
            VersionInfo versions = loadVersions(version);
            WidgetUtils.asyncExec(versionCombo, () -> {
              if (versionCombo.getValue() != version) return;
              shellPanel.updateVersion(versions.shellVersion);
              restorePanel.updateVersion(versions.restoreVersion);
              dumpPanel.updateVersion(versions.dumpVersion);
            });
          }, "MongoToolsContainer::updateVersions").start();
        });
        versionCombo.setEnabled(toolAvailable);
        ToolBar toolBar = new ToolBar(this, SWT.FLAT);
        toolBar.setLayoutData(GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.CENTER).grab(false, false).create());
        ToolItem infoItem = new ToolItem(toolBar, SWT.PUSH);
        infoItem.setImage(Icons.getImage(INFO_ICON_PATH));
        infoItem.addSelectionListener(new InfoHelpListener(this, toolBar));
        toolBar.setEnabled(toolAvailable);
        // The tab host spans all four columns below the version row.
        container = new TabHost(this);
        container.getRoot().setLayoutData(GridDataFactory.swtDefaults().span(4,1).grab(true,false).align(SWT.FILL, SWT.FILL).create());
        // Both branches create the panels in the order shell, mongorestore, mongodump, which
        // selectTab depends on. The initial lookup runs only when mongo is available.
        if (toolAvailable){
            shellPanel = new IntelliShellPanel(container);
            restorePanel = ToolPathPanel.newRestorePanel(container);
            dumpPanel = ToolPathPanel.newDumpPanel(container);
            // The thread reads the version on the UI thread (after loadSettings has set it), runs
            // the lookup itself and posts only the label updates through WidgetUtils.asyncExec.
            new NamedThread(
                    () -> {
                      // Widgets must be read on the UI thread, hence syncExec. A one-element array
                      // carries the value out of the lambda, because captured locals must be
                      // effectively final.
                      ToolVersion[] version = new ToolVersion[1];
                      Display.getDefault().syncExec(() -> version[0] = versionCombo.getValue());
                      VersionInfo versions = loadVersions(version[0]);
                      WidgetUtils.asyncExec(versionCombo, () -> {
                        // If another version was picked while the lookup ran, these results are
                        // stale and are dropped.
                        if (versionCombo.getValue() != version[0]) return;
                        shellPanel.updateVersion(versions.shellVersion);
                        restorePanel.updateVersion(versions.restoreVersion);
                        dumpPanel.updateVersion(versions.dumpVersion);
                      });
                    },
                    "MongoToolsContainer::updateVersions").start();
        } else {
            shellPanel = new IntelliShellPanel(container);
            restorePanel = ToolPathPanel.newRestorePanel(container);
            dumpPanel = ToolPathPanel.newDumpPanel(container);
        }
    }

    /**
     * Maps each ToolKind to the tab index of its panel; any other value leaves the selection
     * unchanged.
     */
    public void selectTab(ToolKind toolKind) {
        switch (toolKind){
            case INTELLISHELL:
                container.setSelection(0);
                break;
            case MONGORESTORE:
                container.setSelection(1);
                break;
            case MONGODUMP:
                container.setSelection(2);
                break;
        }
    }

    public void setVersion(ToolVersion version) {
        versionCombo.setValue(version);
    }

    public ToolVersion getVersion() {
        return versionCombo.getValue();
    }

    public void applyRestoreSetting(ToolSetting setting) {
        restorePanel.applySetting(setting);
    }

    public void applyDumpSetting(ToolSetting setting) {
        dumpPanel.applySetting(setting);
    }

    /**
     * Each getter pairs the panel's radio choice with the combo's current version, which only the
     * bundled choice uses. The result is null when no radio is selected.
     */
    public ToolSetting getDumpSetting() {
        return dumpPanel.getSetting(versionCombo.getValue());
    }

    public ToolSetting getRestoreSetting() {
        return restorePanel.getSetting(versionCombo.getValue());
    }

    public void applyShellSetting(ToolSetting setting) {
        shellPanel.applySetting(setting);
    }

    public void setRcEnabled(boolean newValue) {
        shellPanel.setRcEnabled(newValue);
    }

    public void setRcPath(String newValue) {
        shellPanel.setRcPath(newValue);
    }

    public ToolSetting getShellSetting() {
        return shellPanel.getSetting(versionCombo.getValue());
    }

    public boolean isRcEnabled() {
        return shellPanel.isRcEnabled();
    }

    public String getRcPath() {
        return shellPanel.getRcPath();
    }

    /**
     * The combo also needs mongo to be available, as at construction, and each path panel applies
     * its own enabling rules.
     */
    @Override
    public void setEnabled(boolean enabled){
        boolean toolAvailable = ToolLocator.isAvailable("mongo");
        versionCombo.setEnabled(toolAvailable && enabled);
        shellPanel.setEnabled(enabled);
        restorePanel.setEnabled(enabled);
        dumpPanel.setEnabled(enabled);
    }
}
