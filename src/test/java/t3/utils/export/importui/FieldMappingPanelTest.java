package t3.utils.export.importui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.DBCollection;
import com.mongodb.DBObject;

import app.utils.export.ConversionType;
import app.utils.export.FileContentSource;
import app.utils.export.ImportMode;
import stubs.StandInServer;
import t3.utils.connman.Connection;
import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.export.task.CsvDocumentReader;
import t3.utils.export.task.ImportRunnerAccess;

class FieldMappingPanelTest {

    @Test
    void theMappingRenamesSkipsAndConverts(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("people.csv");
        Files.write(file, "name,city,age\nAnn,\"Oslo, NO\",42\nBob,Rome,x7\n".getBytes(StandardCharsets.UTF_8));
        FileContentSource source = new FileContentSource(file.toString());
        CsvOptions options = new CsvOptions();
        options.csvHeaders = CsvDocumentReader.readHeaders(source, options);

        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        FieldMappingPanel panel = new FieldMappingPanel(shell, options);
        panel.showHeaders();
        HeaderEditingSupport headers = new HeaderEditingSupport(panel, row -> { });
        headers.setValue(panel.rows.get(0), "person.name");
        new SkipFieldCheckProvider(panel, row -> { }).setChecked(panel.rows.get(1), false);
        new ConversionTypeEditingSupport(panel, row -> { }).setValue(panel.rows.get(2), ConversionType.INTEGER);
        assertEquals(false, headers.canEdit(panel.rows.get(1)));
        shell.dispose();

        try (StandInServer server = StandInServer.start()) {
            Connection connection = ImportRunnerAccess.open(server);
            ImportRunnerAccess.transfer(new CsvDocumentReader(source, options), connection, "db", "people", ImportMode.ABORT);
            DBCollection people = connection.getDB("db").getCollection("people");
            assertEquals(2, people.count());
            DBObject ann = people.findOne(new com.mongodb.BasicDBObject("person.name", "Ann"));
            assertEquals(42, ann.get("age"));
            assertEquals(false, ann.containsField("city"));
            assertEquals("x7", people.findOne(new com.mongodb.BasicDBObject("person.name", "Bob")).get("age"));
        }
    }
}
