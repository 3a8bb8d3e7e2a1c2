package t3.utils.connman.mongotools;

import static app.utils.ExportControllerTest.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Paths;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import t3.utils.gui.dialogs.settings.PreferencesDialog;
import t3.utils.settings.AppSettings;
import t3.utils.tools.ToolLocator;
import t3.utils.tools.ToolVersion;

class ToolsSettingsPageTest {

    /** Opens Edit > Preferences... and gives the radio of a custom mongodump. */
    static Button openCustomDump(Shell shell) {
        PreferencesDialog dialog = new PreferencesDialog(shell);
        dialog.setBlockOnOpen(false);
        dialog.open();
        return find(dialog.getShell(), c -> c instanceof Button && "Use the following 'mongodump' executable:".equals(((Button) c).getText()));
    }

    @Test
    void aCustomMongodumpIsSavedAndChosenWhenThePageOpensNext() {
        String path = Paths.get("stubs/bin/mongodump").toAbsolutePath().toString();
        // another choice first, so that one left in the settings file by an earlier run can't pass the test
        AppSettings.getInstance().setToolSetting(ToolLocator.onPath("mongodump", ToolVersion.AUTO), false);
        Shell shell = new Shell(Display.getDefault());
        Button custom = openCustomDump(shell);
        for (Control radio : custom.getParent().getChildren()) {
            if (radio instanceof Button) {
                ((Button) radio).setSelection(radio == custom);
            }
        }
        custom.notifyListeners(SWT.Selection, null);
        ((Text) find(custom.getParent(), c -> c instanceof Text)).setText(path);
        find(custom.getShell(), c -> c instanceof Button && "OK".equals(((Button) c).getText())).notifyListeners(SWT.Selection, null);

        custom = openCustomDump(shell);
        assertTrue(custom.getSelection());
        assertEquals(path, ((Text) find(custom.getParent(), c -> c instanceof Text)).getText());
        shell.dispose();
    }
}
