/*
 * Builds a two-column strip: a flat toolbar whose three push buttons call the controller's save,
 * saveAs and run, and a label that stretches across the rest of the row. The label stays empty
 * until refresh is called, which reads the controller's problems and shows the first one or a
 * ready message, so callers must call refresh whenever the problems may have changed.
 */
package t3.tasks.ui;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Save, Save As and Run of a task, with the task's first problem beside them.
 */
public class TaskToolbar extends Composite {

    private final TaskController controller;
    private final Label status;

    public TaskToolbar(Composite parent, int style, TaskController controller) {
        super(parent, style);
        this.controller = controller;
        setLayout(new GridLayout(2, false));
        setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        ToolBar toolBar = new ToolBar(this, SWT.FLAT | SWT.RIGHT);
        addItem(toolBar, "Save", controller::save);
        addItem(toolBar, "Save As...", controller::saveAs);
        addItem(toolBar, "Run", controller::run);

        status = new Label(this, SWT.NONE);
        status.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    }

    /**
     * Each button runs its action on SWT.Selection, on the UI thread; the event itself is ignored.
     */
    private static void addItem(ToolBar toolBar, String text, Runnable action) {
        ToolItem item = new ToolItem(toolBar, SWT.PUSH);
        item.setText(text);
        item.addListener(SWT.Selection, e -> action.run());
    }

    /** Shows the first problem of the task, or that it is ready to run. */
    public void refresh() {
        List problems = controller.getProblems();
        // The first problem is cast to String, so getProblems must hold strings; an empty list
        // shows "Ready to run".
        status.setText(problems.isEmpty() ? "Ready to run" : (String) problems.get(0));
    }
}
