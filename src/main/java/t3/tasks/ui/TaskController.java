package t3.tasks.ui;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

import t3.dataman.app.TaskRegistry;
import t3.tasks.ConfiguredTask;
import t3.tasks.Task;
import t3.utils.gui.dialogs.ErrorDialogs;

/**
 * Saves a tab's setup as a named task and runs it once it has no problems.
 */
public class TaskController {

    private String taskName;
    private final Supplier<List> problems;
    private final Shell shell;
    private final Function<String, Task> factory;
    private final Consumer<Task> onSaved;
    private final Runnable run;

    /** A null task name means the setup has not been saved yet. */
    public TaskController(String taskName, Supplier<List> problems, Shell shell, Function<String, Task> factory,
                          Consumer<Task> onSaved, Runnable run) {
        this.taskName = taskName;
        this.problems = problems;
        this.shell = shell;
        this.factory = factory;
        this.onSaved = onSaved;
        this.run = run;
    }

    public String getTaskName() {
        return taskName;
    }

    public List getProblems() {
        return problems.get();
    }

    /** Saves under the task's name; a new task asks for one first. */
    public void save() {
        if (taskName == null) saveAs();
        else save(taskName);
    }

    public void saveAs() {
        InputDialog dialog = new InputDialog(shell, "Save Task", "Task name:", taskName,
                text -> text.trim().isEmpty() ? "Enter a name" : null);
        if (dialog.open() != Window.OK) return;
        String name = dialog.getValue().trim();
        if (!name.equals(taskName) && TaskRegistry.getInstance().getTask(name) != null
                && !ErrorDialogs.openQuestion(shell, "Save Task", "A task named \"" + name + "\" exists already. Replace it?")) return;
        save(name);
    }

    private void save(String name) {
        Task task = factory.apply(name);
        TaskRegistry.getInstance().save((ConfiguredTask) task);
        taskName = name;
        onSaved.accept(task);
    }

    /** Runs the task, or lists its problems instead. */
    public void run() {
        List list = getProblems();
        if (!list.isEmpty()) {
            ErrorDialogs.openWarning(shell, "Cannot run the task", String.join("\n", (List<String>) list));
            return;
        }
        run.run();
    }
}
