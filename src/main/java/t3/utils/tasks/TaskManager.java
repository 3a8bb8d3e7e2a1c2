/*
 * Keeps the list of tasks and shows them as rows of a table in a closable "Tasks" tab, which is
 * built on the first open and built again after that tab is closed. Tasks call changed as they
 * progress, from any thread, and changed posts at most one refresh to the UI thread at a time.
 * Each refresh rewrites every row from a copy of the list. Without a folder, tasks are still
 * collected but nothing is shown.
 */
package t3.utils.tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import t3.utils.progress.ProgressTask;

/**
 * The task list: running and finished tasks, shown in a "Tasks" tab of the window's tab folder
 * (none without a folder, as in tests).
 */
public class TaskManager {

    private final CTabFolder folder;
    private final List<Task> tasks = new ArrayList<>();
    private CTabItem tabItem;
    private Table table;
    /**
     * Set while a refresh is posted but has not yet run, so a burst of progress calls from worker
     * threads queues a single UI update.
     */
    private boolean refreshPending;

    public TaskManager(CTabFolder folder) {
        this.folder = folder;
    }

    /**
     * Builds a ProgressTask with the given log size and handlers and adds it to the list, but its
     * tab only appears once open is called.
     */
    public ProgressTask createTask(Object owner, Function<String, Void> messageHandler, Consumer<Throwable> errorHandler,
                                   String title, int bufferSize, String... info) {
        ProgressTask progressTask = new ProgressTask(title, info);
        Task task = progressTask;
        task.bufferSize = bufferSize;
        task.messageHandler = messageHandler;
        task.errorHandler = errorHandler;
        add(task);
        return progressTask;
    }

    public synchronized List<Task> getTasks() {
        return new ArrayList<>(tasks);
    }

    synchronized void add(Task task) {
        // A task added twice stays one row; setting the manager is what makes its changed calls
        // reach this list.
        if (!tasks.contains(task)) {
            tasks.add(task);
            task.manager = this;
        }
    }

    /** Shows the task in the list; a null task (nothing was started) is ignored. */
    public void open(Task task) {
        if (task == null) {
            return;
        }
        add(task);
        if (folder == null || folder.isDisposed()) {
            return;
        }
        // Widgets may only be touched on the UI thread; syncExec makes a caller on a worker thread
        // wait until the tab exists and is selected.
        folder.getDisplay().syncExec(() -> {
            if (tabItem == null || tabItem.isDisposed()) {
                table = new Table(folder, SWT.FULL_SELECTION | SWT.BORDER);
                table.setHeaderVisible(true);
                for (String name : new String[] { "Task", "Status", "Details" }) {
                    TableColumn column = new TableColumn(table, SWT.NONE);
                    column.setText(name);
                    column.setWidth(name.equals("Details") ? 600 : 220);
                }
                tabItem = new CTabItem(folder, SWT.CLOSE);
                tabItem.setText("Tasks");
                tabItem.setControl(table);
            }
            folder.setSelection(tabItem);
            refresh();
        });
    }

    /** Hands over a task an export started: the same as open. */
    public void finish(Task task) {
        open(task);
    }

    synchronized void changed() {
        // A missing table means no tab was ever opened, so there is nothing to redraw.
        if (table == null || table.isDisposed() || refreshPending) {
            return;
        }
        refreshPending = true;
        Display display = folder.getDisplay();
        display.asyncExec(() -> {
            synchronized (this) {
                refreshPending = false;
            }
            refresh();
        });
    }

    private void refresh() {
        if (table == null || table.isDisposed()) {
            return;
        }
        table.removeAll();
        for (Task task : getTasks()) {
            TableItem item = new TableItem(table, SWT.NONE);
            item.setText(new String[] { task.getTitle(), task.getStatusText(), task.getLog().trim().replace('\n', ' ') });
        }
    }
}
