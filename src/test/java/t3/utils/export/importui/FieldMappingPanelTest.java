/*
 * Writes a three-column CSV into a temporary folder, opens FileImportDialog on it without
 * blocking, and edits the FieldMappingPanel rows through HeaderEditingSupport,
 * SkipFieldCheckProvider and ConversionTypeEditingSupport. Row 0 is renamed to a dotted path, row
 * 1 is unticked, and row 2 is converted to INTEGER. Pressing OK starts an import task. After that
 * task ends, the test reads the people collection to check the three edits.
 */
package t3.utils.export.importui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;

import app.utils.ExportControllerTest;
import app.utils.export.ConversionType;
import app.utils.export.FileContentSource;
import app.utils.export.ImportFormat;
import stubs.StandInServer;
import t3.dataman.ui.AppWindow;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionChoice;
import t3.utils.connman.ConnectionEntry;
import t3.utils.connman.ConnectionManager;

class FieldMappingPanelTest {

    @Test
    void theMappingRenamesSkipsAndConverts(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("people.csv");
        // The quoted second value holds a comma, so it must stay as one value, "Oslo, NO". Bob's
        // age, x7, is not an integer.
        Files.write(file, "name,city,age\nAnn,\"Oslo, NO\",42\nBob,Rome,x7\n".getBytes(StandardCharsets.UTF_8));
        AppWindow window = AppWindow.start(Display.getDefault());
        try (StandInServer server = StandInServer.start()) {
            Connection connection = ConnectionManager.getInstance().open(new ConnectionChoice(new ConnectionEntry("local", "127.0.0.1", server.getPort()))).get();
            FileImportDialog dialog = new FileImportDialog(window.getShell(), ImportFormat.CSV, file.toString(),
                    new FileContentSource(file.toString()), connection, "db", null);
            // Without setBlockOnOpen(false), JFace's open() would run its own event loop and
            // return only when the dialog closes.
            dialog.setBlockOnOpen(false);
            dialog.open();
            FieldMappingPanel panel = ExportControllerTest.find(dialog.getShell(), c -> c instanceof FieldMappingPanel);
            // The row -> { } callbacks ignore change notices; the edits are checked only through
            // the imported documents.
            HeaderEditingSupport headers = new HeaderEditingSupport(panel, row -> { });
            headers.setValue(panel.rows.get(0), "person.name");
            new SkipFieldCheckProvider(panel, row -> { }).setChecked(panel.rows.get(1), false);
            new ConversionTypeEditingSupport(panel, row -> { }).setValue(panel.rows.get(2), ConversionType.INTEGER);
            // Once row 1 is unticked, its header can no longer be edited.
            assertEquals(false, headers.canEdit(panel.rows.get(1)));
            ExportControllerTest.<Button>find(dialog.getShell(), c -> c instanceof Button
                    && IDialogConstants.OK_LABEL.equals(((Button) c).getText())).notifyListeners(SWT.Selection, null);

            CollectionImportTabTest.waitForTheTask(window);
            DBCollection people = connection.getDB("db").getCollection("people");
            assertEquals(2, people.count());
            DBObject ann = people.findOne(new BasicDBObject("person.name", "Ann"));
            assertEquals(42, ann.get("age"));
            assertEquals(false, ann.containsField("city"));
            // x7 fails the INTEGER conversion and stays the string it was read as, while Ann's 42
            // became an integer. The task still ended DONE, as waitForTheTask checked.
            assertEquals("x7", people.findOne(new BasicDBObject("person.name", "Bob")).get("age"));
            connection.close();
        } finally {
            window.getShell().dispose();
        }
    }
}
