package t3.utils.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.MongoClient;
import com.mongodb.client.MongoCollection;

import app.utils.CommandOption;
import stubs.StandInServer;
import t3.utils.connman.ConnectionEntry;
import t3.utils.export.formatoptions.CommandLineOptions;
import t3.utils.tasks.Task;
import t3.utils.tasks.TaskManager;

class RestoreRoundTripTest {

    @Test
    void dumpsACollectionAndRestoresIt(@TempDir Path dir) throws Exception {
        try (StandInServer server = StandInServer.start();
             MongoClient client = new MongoClient("127.0.0.1", server.getPort())) {
            MongoCollection<Document> orders = client.getDatabase("shop").getCollection("orders");
            orders.insertMany(List.of(new Document("n", 1), new Document("n", 2), new Document("n", 3)));
            ConnectionEntry entry = new ConnectionEntry("round trip", "127.0.0.1", server.getPort());

            List<String> dump = ToolRunner.command("stubs/bin/mongodump", entry, new CommandLineOptions(List.of(
                    new CommandOption("--db", "shop"), new CommandOption("--collection", "orders"),
                    new CommandOption("--out", dir.toString()))));
            assertEquals(0, ToolRunner.waitFor(ToolRunner.start(dump), line -> { }));
            assertTrue(Files.size(dir.resolve("shop/orders.bson")) > 0);

            orders.drop();
            List<String> restore = ToolRunner.command("stubs/bin/mongorestore", entry, new CommandLineOptions(List.of(
                    new CommandOption("--nsInclude", "shop.orders"), new CommandOption("--stopOnError"))), dir.toString());
            Task task = RestoreDialog.runRestore(new TaskManager(null), restore);
            long deadline = System.currentTimeMillis() + 60000;
            while (task.getState() == Task.State.RUNNING && System.currentTimeMillis() < deadline) {
                Thread.sleep(50);
            }
            assertEquals(Task.State.DONE, task.getState(), task.getLog());
            assertEquals(3, orders.countDocuments());
        }
    }
}
