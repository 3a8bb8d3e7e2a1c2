/*
 * Runs ImportRunner.copy once for each import mode listed in EXPECTED. Each run copies the same
 * source collection a into a fresh collection named b plus the mode name. A TaskHandle that keeps
 * only the error passed to done lets the test tell a failed copy from a finished one. The second
 * test reads JSON lines and arrays through JsonDocumentReader until next returns null.
 */
package t3.utils.export.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;

import app.utils.export.ImportMode;
import app.utils.export.StringContentSource;
import stubs.StandInServer;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionChoice;
import t3.utils.connman.ConnectionEntry;
import t3.utils.connman.ConnectionManager;
import t3.utils.docsview.TaskHandle;

class ImportRunnerTest {

    /**
     * The values of B after copying A (_id 1 "A1", 2 "A2") into B (_id 1 "B1", 3 "B3"), and whether it failed.
     * SKIP is run through the import tab in CollectionImportTabTest.
     */
    private static final String[][] EXPECTED = {
            {"ABORT", "B1,B3 failed"},
            {"INSERT_WITH_NEW_ID_ON_CLASH", "A1,A2,B1,B3"},
            {"OVERWRITE_EXISTING", "A1,A2,B3"},
            {"ALWAYS_INSERT_WITH_NEW_ID", "A1,A2,B1,B3 new ids"},
            {"DROP_EXISTING_COLLECTION", "A1,A2"},
    };

    @Test
    void eachModeOnAnIdClash() throws Exception {
        try (StandInServer server = StandInServer.start()) {
            Connection connection = open(server);
            DBCollection a = connection.getDB("db").getCollection("a");
            a.insert(doc(1, "A1"), doc(2, "A2"));
            for (String[] expected : EXPECTED) {
                // Naming the target after the mode gives each mode its own B1 and B3, untouched by
                // the modes run before it.
                DBCollection b = connection.getDB("db").getCollection("b" + expected[0]);
                b.insert(doc(1, "B1"), doc(3, "B3"));
                ImportTaskConfig config = new ImportTaskConfig(new ImportTarget(null, "db", b.getName(), ImportMode.valueOf(expected[0])),
                        ImportSource.of(null, "db", "a"));
                // A one-slot array lets the anonymous handle pass the error back, since an inner
                // class can capture only effectively final locals.
                Throwable[] error = new Throwable[1];
                ImportRunner.copy(connection, connection, config, handle(error));

                List<String> values = new ArrayList<>();
                // Sorting makes the result independent of the order in which find returns the
                // documents.
                for (DBObject document : b.find()) values.add((String) document.get("v"));
                Collections.sort(values);
                // For ALWAYS_INSERT_WITH_NEW_ID the values are A1,A2,B1,B3 and no document has _id
                // 2, so " new ids" is added. For INSERT_WITH_NEW_ID_ON_CLASH, A2 keeps _id 2, so
                // nothing is added.
                String result = String.join(",", values) + (error[0] != null ? " failed" : "")
                        + (b.findOne(new BasicDBObject("_id", 2)) == null && values.contains("A2") ? " new ids" : "");
                assertEquals(expected[1], result, expected[0]);
            }
        }
    }

    @Test
    void jsonDocumentsAndArraysAreRead() throws Exception {
        JsonDocumentReader reader = new JsonDocumentReader(new StringContentSource(
                "{\"a\": 1}\n[{\"a\": 2}, {\"a\": {\"$numberLong\": \"3\"}}]\n{a: NumberInt(4)}"));
        List<Object> values = new ArrayList<>();
        for (DBObject document; (document = reader.next()) != null; ) values.add(document.get("a"));
        // $numberLong yields the Long 3L while the others stay Integer, so list equality checks
        // the types too.
        assertEquals(List.of(1, 2, 3L, 4), values);
    }

    private static Connection open(StandInServer server) throws Exception {
        return ConnectionManager.getInstance().open(new ConnectionChoice(new ConnectionEntry("local", "127.0.0.1", server.getPort()))).get();
    }

    private static TaskHandle handle(Throwable[] error) {
        return new TaskHandle() {
            @Override
            public void progress(long count) {
            }

            @Override
            public void done(Throwable e) {
                error[0] = e;
            }
        };
    }

    private static DBObject doc(int id, String value) {
        return new BasicDBObject("_id", id).append("v", value);
    }
}
