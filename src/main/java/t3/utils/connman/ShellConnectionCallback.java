package t3.utils.connman;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

/**
 * Reports the outcome of a connect started from a window on that window's shell.
 */
public class ShellConnectionCallback {

    private final Shell shell;

    public ShellConnectionCallback(Shell shell) {
        this.shell = shell;
    }

    /** Called off the UI thread when the connection is open. */
    public void onConnected(ServerConnection connection) {
    }

    /** Called off the UI thread when the connection could not be opened; shows the error. */
    public void onFailed(ConnectionEntry entry, Throwable error) {
        Logger.warn(error, "Could not connect to {}", entry.getAddress());
        if (shell == null || shell.isDisposed()) {
            return;
        }
        shell.getDisplay().asyncExec(() -> {
            if (!shell.isDisposed()) {
                MessageDialog.openError(shell, "Connection Failed",
                        "Could not connect to " + entry.getDisplayName(true) + ":\n\n" + error.getMessage());
            }
        });
    }
}
