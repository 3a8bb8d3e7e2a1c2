/*
 * Pairs a task name with its import configuration, both fixed at construction; TaskController
 * casts its factory's results to this type before handing them to TaskRegistry.
 */
package t3.tasks;

import t3.utils.export.task.ImportTaskConfig;

/**
 * A saved import task: its name and its configuration.
 */
public class ConfiguredTask implements Task {

    private final String name;
    private final ImportTaskConfig config;

    public ConfiguredTask(String name, ImportTaskConfig config) {
        this.name = name;
        this.config = config;
    }

    @Override
    public String getName() {
        return name;
    }

    public ImportTaskConfig getConfig() {
        return config;
    }
}
