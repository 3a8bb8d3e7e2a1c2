/*
 * Round-trips one collection through BSON. Three documents go into shop.orders, the mongodump tool
 * setting is pointed at a script path, and the export wizard is driven to write a mongodump
 * folder. After the export task is DONE, the collection is dropped and a mongorestore command
 * built by ToolRunner runs through RestoreDialog.runRestore. All three documents must then be
 * back.
 */
package t3.utils.tools;

import static app.utils.ExportControllerTest.drive;
import static app.utils.ExportControllerTest.finish;
import static app.utils.ExportControllerTest.next;
import static app.utils.ExportControllerTest.radio;
import static app.utils.ExportControllerTest.type;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;

import app.utils.CommandOption;
import app.utils.export.ExportWizard;
import stubs.StandInServer;
import t3.dataman.ui.ViewTabTest;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionEntry;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ConnectionSource;
import t3.utils.connman.ShellConnectionCallback;
import t3.utils.export.formatoptions.CommandLineOptions;
import t3.utils.settings.AppSettings;
import t3.utils.tasks.Task;
import t3.utils.tasks.TaskManager;

class RestoreRoundTripTest {

    @Test
    void exportsACollectionAsBsonWithTheChosenMongodumpAndRestoresIt(@TempDir Path dir) throws Exception {
        try (StandInServer server = StandInServer.start()) {
            ConnectionEntry entry = new ConnectionEntry("round trip", "127.0.0.1", server.getPort());
            Connection connection = ConnectionManager.getInstance().connect(entry, new ShellConnectionCallback(null),
                    ConnectionSource.CONNECTION_MANAGER).get();
            DBCollection orders = connection.getDB("shop").getCollection("orders");
            List.of(1, 2, 3).forEach(n -> orders.insert(new BasicDBObject("n", n)));
            // The tool setting is stored before the wizard runs, so the export uses this
            // mongodump.
            AppSettings.getInstance().setToolSetting(ToolLocator.fromPath("mongodump", "stubs/bin/mongodump", ToolVersion.AUTO), false);
            TaskManager tasks = new TaskManager(null);
            Shell shell = new Shell(Display.getDefault());

            // File > Export... with the collection selected: BSON, mongodump folder
            drive(next(), radio("BSON"), next(), radio("BSON_FOLDER"), next(), type("targetPath", dir.toString()), next(), finish());
            // The drive steps are set up before exportFromTree opens the wizard, so they are
            // applied to its pages in order: next, BSON, next, folder layout, next, target path,
            // next, finish.
            ExportWizard.exportFromTree(shell, connection, "shop", "orders", tasks);
            // The shell is disposed right after the wizard call, and the export goes on as a task
            // in tasks.
            shell.dispose();
            Task export = tasks.getTasks().get(0);
            ViewTabTest.waitFor(() -> export.getState() != Task.State.RUNNING);
            assertEquals(Task.State.DONE, export.getState(), export.getLog());

            // Dropping the collection means the count of 3 below can only come from the restore.
            orders.drop();
            // --nsInclude limits the restore to shop.orders and --stopOnError ends it at the first
            // failure; the dump folder is the last argument.
            List<String> restore = ToolRunner.command("stubs/bin/mongorestore", entry, new CommandLineOptions(List.of(
                    new CommandOption("--nsInclude", "shop.orders"), new CommandOption("--stopOnError"))), dir.toString());
            Task task = RestoreDialog.runRestore(tasks, restore);
            ViewTabTest.waitFor(() -> task.getState() != Task.State.RUNNING);
            assertEquals(Task.State.DONE, task.getState(), task.getLog());
            assertEquals(3, orders.count());
            connection.close();
        }
    }
}
