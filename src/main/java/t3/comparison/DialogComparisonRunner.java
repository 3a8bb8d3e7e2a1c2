package t3.comparison;

import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.ErrorDialogs;

/**
 * A comparison runner that shows the error of a failed run in a dialog over the given shell.
 */
public class DialogComparisonRunner extends ComparisonRunner {

    private final Shell shell;


    public DialogComparisonRunner(Shell shell) {
        this.shell = shell;
    }


    @Override
    protected void failed(Throwable error) {
        if (!shell.isDisposed()) {
            shell.getDisplay().asyncExec(() -> {
                if (!shell.isDisposed()) {
                    ErrorDialogs.showError(shell, "Data Compare", "The comparison failed: " + error.getMessage(), error);
                }
            });
        }
    }

}
