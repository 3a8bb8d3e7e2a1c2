package t3.utils.export.task;

import app.utils.export.ImportMode;
import stubs.StandInServer;
import t3.utils.connman.Connection;
import t3.utils.transfer.pipeline.reader.DocumentReader;

/** Reaches the import runner's transfer from tests of other packages. */
public final class ImportRunnerAccess {

    private ImportRunnerAccess() {
    }

    public static Connection open(StandInServer server) throws Exception {
        return ImportRunnerTest.open(server);
    }

    public static void transfer(DocumentReader reader, Connection target, String database, String collection, ImportMode mode) {
        Throwable[] error = new Throwable[1];
        ImportRunner.transfer("test", reader, target, database, collection, mode, ImportRunnerTest.handle(error));
        if (error[0] != null) throw new AssertionError(error[0]);
    }
}
