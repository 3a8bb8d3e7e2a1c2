/*
 * Connects a ToolsVersionPanel to AppSettings as one settings page. createContent builds the
 * panel, loadSettings copies the stored values into it, and saveSettings writes them back.
 * createContent must run first, because the other methods use the panel it creates.
 */
package t3.utils.connman.mongotools;

import com.google.common.base.Strings;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import t3.utils.gui.dialogs.settings.SaveResult;
import t3.utils.gui.dialogs.settings.SettingsPage;
import t3.utils.gui.dialogs.settings.ToolKind;
import t3.utils.settings.AppSettings;

public class ToolsSettingsPage implements SettingsPage{
    private ToolsVersionPanel toolsPanel;
    @Override
    public Composite createContent(Composite parent) {
        final Composite dialogArea = new Composite(parent, SWT.NONE);
        dialogArea.setLayout(GridLayoutFactory.swtDefaults().equalWidth(false).spacing(10,10).margins(10,10).create());
        dialogArea.setLayoutData(GridDataFactory.swtDefaults().create());
        toolsPanel = new ToolsVersionPanel(dialogArea);
        return dialogArea;
    }

    @Override
    public void loadSettings() {
        // The version is set first, then each tool's setting under the same names the panels use,
        // then the mongorc.js flag and path.
        toolsPanel.setVersion(AppSettings.getInstance().getToolVersion());
        toolsPanel.applyShellSetting(AppSettings.getInstance().getToolSetting("mongo"));
        toolsPanel.applyRestoreSetting(AppSettings.getInstance().getToolSetting("mongorestore"));
        toolsPanel.applyDumpSetting(AppSettings.getInstance().getToolSetting("mongodump"));
        toolsPanel.setRcEnabled(AppSettings.getInstance().isRcEnabled());
        toolsPanel.setRcPath(AppSettings.getInstance().getRcPath());
    }

    @Override
    public SaveResult saveSettings() {
        AppSettings appSettings = AppSettings.getInstance();
        appSettings.setToolVersion(this.toolsPanel.getVersion());
        appSettings.setToolSetting(toolsPanel.getShellSetting(), true);
        appSettings.setToolSetting(toolsPanel.getDumpSetting(), true);
        appSettings.setToolSetting(toolsPanel.getRestoreSetting(), true);
        // The flag is stored as on only when the box is ticked and a path is given. Ticked with an
        // empty path saves false, while the path itself is saved as it stands.
        appSettings.setRcEnabled(toolsPanel.isRcEnabled() && !Strings.isNullOrEmpty(toolsPanel.getRcPath()));
        appSettings.setRcPath(toolsPanel.getRcPath());
        return null;
    }

    public void selectTab(ToolKind toolKind) {
        this.toolsPanel.selectTab(toolKind);
    }
}
