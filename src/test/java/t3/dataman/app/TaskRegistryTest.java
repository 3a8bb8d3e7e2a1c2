/*
 * Checks that a TaskRegistry backed by a JSON file writes a saved import task to disk and tells
 * listeners registered under the same task name. A registration of "copy A" with no config stands
 * for another tab, and saving a configured task of that name must call it once.
 */
package t3.dataman.app;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.export.ImportMode;
import t3.tasks.ConfiguredTask;
import t3.tasks.ui.TaskChangeListener;
import t3.utils.export.task.ImportSource;
import t3.utils.export.task.ImportTarget;
import t3.utils.export.task.ImportTaskConfig;

class TaskRegistryTest {

    @Test
    void aSavedTaskComesBackAndItsOtherTabsAreTold(@TempDir Path dir) {
        UUID source = UUID.randomUUID();
        UUID target = UUID.randomUUID();
        TaskRegistry registry = new TaskRegistry(dir.resolve("tasks.json").toFile());
        // A one-element array lets the lambda count calls, since a captured local int cannot be
        // changed.
        int[] changes = new int[1];
        TaskChangeListener otherTab = () -> changes[0]++;
        registry.register(otherTab, new ConfiguredTask("copy A", null));
        registry.save(new ConfiguredTask("copy A", new ImportTaskConfig(new ImportTarget(target, "db", "b", ImportMode.SKIP),
                ImportSource.of(source, "db", "a"))));
        assertEquals(1, changes[0]);

        // A new registry on the same file, so every target and source field checked here must have
        // come back from what save wrote.
        ImportTaskConfig config = new TaskRegistry(dir.resolve("tasks.json").toFile()).getTask("copy A").getConfig();
        assertEquals(List.of(target, "db", "b", ImportMode.SKIP, source, "db", "a"),
                List.of(config.getTarget().getConnectionId(), config.getTarget().getDatabase(), config.getTarget().getCollection(),
                        config.getTarget().getImportMode(), config.getSource().getConnectionId(), config.getSource().getDatabase(),
                        config.getSource().getCollection()));
    }
}
