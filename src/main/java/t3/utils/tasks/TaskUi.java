package t3.utils.tasks;

import org.eclipse.swt.widgets.Shell;

import app.utils.NamedThread;
import t3.dataman.ui.AppWindow;

/**
 * Runs a task's own work in the background and shows it in the window's task list.
 */
public final class TaskUi {

    private TaskUi() {
    }

    public static void run(Shell shell, Task task) {
        if (AppWindow.getInstance() != null) {
            AppWindow.getInstance().getTaskManager().open(task);
        }
        new NamedThread(() -> {
            try {
                task.run();
                task.done(null);
            } catch (Exception e) {
                task.done(e);
            }
        }, "Task: " + task.getTitle()).start();
    }
}
