package t3.utils.progress;

import t3.utils.tasks.Task;

/** Another name of Task, the type TaskManager.createTask returns. */
public class ProgressTask extends Task {

    public ProgressTask(String title, String... info) {
        super(title, info);
    }
}
