package t3.tasks.ui;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks what to do with a task's unsaved changes: 0 closes without saving, 1 saves through the
 * controller, anything else cancels.
 */
public class SaveChangesDialog extends MessageDialog {

    private final TaskController controller;

    public SaveChangesDialog(Shell shell, TaskController controller) {
        super(shell, "Unsaved Changes", null, "The task has unsaved changes. Save them before closing?", QUESTION, 1,
                "Don't Save", "Save", "Cancel");
        this.controller = controller;
    }

    @Override
    public int open() {
        int response = super.open();
        if (response == 1) controller.save();
        return response;
    }
}
