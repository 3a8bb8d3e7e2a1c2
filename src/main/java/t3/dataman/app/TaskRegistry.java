package t3.dataman.app;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.io.FileUtils;
import org.eclipse.swt.widgets.Widget;
import org.pmw.tinylog.Logger;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import t3.tasks.ConfiguredTask;
import t3.tasks.Task;
import t3.tasks.ui.TaskChangeListener;
import t3.utils.export.task.ImportTaskConfig;

/**
 * The saved import tasks (kept in tasks.json in the settings folder ~/.t3dataman) and the tabs
 * that show them. A tab showing a task is told when that task is saved again.
 */
public class TaskRegistry {

    private static TaskRegistry instance;

    private final File file;
    private final Map<String, ImportTaskConfig> tasks = new TreeMap<>();
    private final Map<Object, Task> owners = new LinkedHashMap<>();
    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();

    public static synchronized TaskRegistry getInstance() {
        if (instance == null) {
            instance = new TaskRegistry(new File(System.getProperty("user.home"), ".t3dataman/tasks.json"));
        }
        return instance;
    }

    TaskRegistry(File file) {
        this.file = file;
        if (file.isFile()) {
            try {
                Type type = new TypeToken<Map<String, ImportTaskConfig>>() { }.getType();
                tasks.putAll(gson.fromJson(FileUtils.readFileToString(file, StandardCharsets.UTF_8), type));
            } catch (IOException | RuntimeException e) {
                Logger.warn(e, "Cannot read {}", file);
            }
        }
    }

    /** Notes that the owner (a tab) shows the task; a disposed owner is forgotten. */
    public synchronized void register(Object owner, Task task) {
        if (!owners.containsKey(owner) && owner instanceof Widget) {
            ((Widget) owner).addDisposeListener(e -> unregister(owner));
        }
        owners.put(owner, task);
    }

    synchronized void unregister(Object owner) {
        owners.remove(owner);
    }

    /** The tab showing the saved task of that name, or null. */
    public synchronized Object findOwner(String name) {
        for (Map.Entry<Object, Task> entry : owners.entrySet()) {
            if (name.equals(entry.getValue().getName())) return entry.getKey();
        }
        return null;
    }

    /** Keeps the task under its name, replacing one of the same name, and tells the tabs showing it. */
    public void save(ConfiguredTask task) {
        List<Object> showing = new ArrayList<>();
        synchronized (this) {
            tasks.put(task.getName(), task.getConfig());
            try {
                FileUtils.writeStringToFile(file, gson.toJson(tasks), StandardCharsets.UTF_8);
            } catch (IOException e) {
                Logger.warn(e, "Cannot write {}", file);
            }
            owners.forEach((owner, shown) -> {
                if (task.getName().equals(shown.getName())) showing.add(owner);
            });
        }
        for (Object owner : showing) {
            if (owner instanceof TaskChangeListener) ((TaskChangeListener) owner).onChange();
        }
    }

    public synchronized List<String> getTaskNames() {
        return new ArrayList<>(tasks.keySet());
    }

    /** The saved task of that name, or null. */
    public synchronized ConfiguredTask getTask(String name) {
        ImportTaskConfig config = tasks.get(name);
        return config == null ? null : new ConfiguredTask(name, config);
    }
}
