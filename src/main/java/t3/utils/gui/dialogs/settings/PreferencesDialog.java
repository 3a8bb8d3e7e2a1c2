/*
 * Builds a resizable Preferences window, 800 by 600 at first, whose dialog area holds a tab folder
 * with one tab per entry of pages, titled by the entry of titles at the same index. Each page
 * builds its content before its values are loaded into it. On OK the pages are asked to save in
 * array order. The first page that returns a SaveResult has its message shown in an error box and
 * the dialog stays open. The settings file is written and the dialog closed only when every page
 * returns null.
 */
package t3.utils.gui.dialogs.settings;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

import t3.utils.connman.mongotools.ToolsSettingsPage;
import t3.utils.settings.AppSettings;

/**
 * The Preferences dialog (Edit -&gt; Preferences...): one tab per settings page. OK saves every
 * page and writes the settings file.
 */
public class PreferencesDialog extends Dialog {
    /**
     * pages and titles are parallel arrays: titles[i] labels the tab of pages[i], so both must
     * keep the same length and order.
     */
    private final SettingsPage[] pages = {new ToolsSettingsPage()};
    private final String[] titles = {"MongoDB Tools"};

    public PreferencesDialog(Shell parent) {
        super(parent);
        // Adds SWT.RESIZE to the inherited shell style so the user can resize the window.
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Preferences");
    }

    @Override
    protected Point getInitialSize() {
        return new Point(800, 600);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new FillLayout());
        TabFolder folder = new TabFolder(area, SWT.NONE);
        for (int i = 0; i < pages.length; i++) {
            TabItem item = new TabItem(folder, SWT.NONE);
            item.setText(titles[i]);
            // The page's controls must exist before loadSettings fills them, hence createContent
            // first.
            item.setControl(pages[i].createContent(folder));
            pages[i].loadSettings();
        }
        return area;
    }

    @Override
    protected void okPressed() {
        for (SettingsPage page : pages) {
            SaveResult result = page.saveSettings();
            if (result != null) {
                // Returning here skips the remaining pages, the settings-file write and the close;
                // pages earlier in the array have already been asked to save.
                MessageDialog.openError(getShell(), "Preferences", result.message);
                return;
            }
        }
        // Reached only when every page returned null; the file is written before the dialog
        // closes.
        AppSettings.getInstance().save();
        super.okPressed();
    }
}
