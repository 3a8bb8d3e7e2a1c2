/*
 * Tests the mongo tools page of the preferences dialog through its widgets, found by their labels.
 * One test picks a custom mongodump path, confirms with OK and checks that reopening the dialog
 * shows that choice. The other points the bundled-tools directory at shell scripts that sleep a
 * second before printing a version, and checks that the page keeps handling events while versions
 * are read, then shows the version for the chosen tools release. The second test puts back the two
 * properties it changes.
 */
package t3.utils.connman.mongotools;

import static app.utils.ExportControllerTest.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static t3.dataman.ui.ViewTabTest.waitFor;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.utils.gui.dialogs.settings.PreferencesDialog;
import t3.utils.settings.AppSettings;
import t3.utils.tools.ToolLocator;
import t3.utils.tools.ToolVersion;

class ToolsSettingsPageTest {

    /** Opens Edit > Preferences... and gives the radio of a custom mongodump. */
    static Button openCustomDump(Shell shell) {
        // Opening without blocking returns at once and leaves the dialog's shell open for the test
        // to drive.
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
        // Radios are set by hand so that only the custom one is selected, since setSelection does
        // not clear sibling radios; the Selection event is then sent as a click would.
        for (Control radio : custom.getParent().getChildren()) {
            if (radio instanceof Button) {
                ((Button) radio).setSelection(radio == custom);
            }
        }
        custom.notifyListeners(SWT.Selection, null);
        ((Text) find(custom.getParent(), c -> c instanceof Text)).setText(path);
        // The OK press is simulated by a Selection event on the dialog's OK button, after which
        // the choice must be stored in the settings.
        find(custom.getShell(), c -> c instanceof Button && "OK".equals(((Button) c).getText())).notifyListeners(SWT.Selection, null);

        // A new dialog reads the stored settings, so the custom radio and the path must come back.
        custom = openCustomDump(shell);
        assertTrue(custom.getSelection());
        assertEquals(path, ((Text) find(custom.getParent(), c -> c instanceof Text)).getText());
        shell.dispose();
    }

    /** Bundled tools that take a second each to tell their version: the page answers meanwhile. */
    @Test
    void thePageAnswersWhileTheBundledToolsTellTheirVersions(@TempDir Path dir) throws Exception {
        // Six scripts in all, one per tool in a 4.4 folder and a 6.0 folder, each printing version
        // x.1 after sleeping one second.
        for (String version : new String[] {"4.4", "6.0"}) {
            for (String tool : new String[] {"mongo", "mongodump", "mongorestore"}) {
                Path script = Files.createDirectories(dir.resolve(version)).resolve(tool);
                Files.writeString(script, "#!/bin/sh\nsleep 1\necho '" + tool + " version: " + version + ".1'\n");
                script.toFile().setExecutable(true);
            }
        }
        AppSettings settings = AppSettings.getInstance();
        String bundledDir = settings.getProperty("tools.bundledDir", null);
        String toolVersion = settings.getProperty("tools.version", null);
        settings.setProperty("tools.bundledDir", dir.toString());
        settings.setToolVersion(ToolVersion.V6_0);
        Shell shell = new Shell(Display.getDefault());
        try {
            Button bundled = find(openCustomDump(shell).getShell(), c -> c instanceof Button
                    && ((Button) c).getText().matches("Use the 'mongo' executable .*bundled with DocuDesk"));
            String[] seen = new String[1];
            Thread.sleep(300); // the page's thread has started
            // The queued task runs on the next event pass, so it captures the label before the
            // scripts finish unless the page holds the display thread while reading versions.
            Display.getDefault().asyncExec(() -> seen[0] = bundled.getText());
            waitFor(() -> bundled.getText().contains("(ver. 6.0.1)"));
            // null: the page answered only after the tools had ended
            assertEquals("Use the 'mongo' executable bundled with DocuDesk", seen[0]);
            assertEquals("Use the 'mongo' executable (ver. 6.0.1) bundled with DocuDesk", bundled.getText());

            // Choosing the first combo entry switches to the 4.4 tools; while those scripts run
            // the label must still show 6.0.1, then change to 4.4.1.
            Combo combo = find(bundled.getShell(), c -> c instanceof Combo);
            combo.select(0);
            combo.notifyListeners(SWT.Selection, null);
            seen[0] = null;
            Display.getDefault().asyncExec(() -> seen[0] = bundled.getText());
            waitFor(() -> bundled.getText().contains("(ver. 4.4.1)"));
            assertEquals("Use the 'mongo' executable (ver. 6.0.1) bundled with DocuDesk", seen[0]);
            assertEquals("Use the 'mongo' executable (ver. 4.4.1) bundled with DocuDesk", bundled.getText());
        } finally {
            shell.dispose();
            // Puts back the property values read before the test changed them.
            settings.setProperty("tools.bundledDir", bundledDir);
            settings.setProperty("tools.version", toolVersion);
        }
    }
}
