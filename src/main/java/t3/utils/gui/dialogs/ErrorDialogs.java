package t3.utils.gui.dialogs;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Message, question and error dialogs over JFace MessageDialog and ErrorDialog. The dialogs
 * with a Throwable show its stack trace under "Details". MessageDialogs and InfoDialog are
 * other names of this class.
 */
public class ErrorDialogs {

    private static final String PLUGIN_ID = "t3.dataman";

    protected ErrorDialogs() {
    }

    /** A dialog of kind (MessageDialog.ERROR...) with the given buttons; the pressed index. */
    public static int open(Shell shell, String title, String message, int kind, String[] buttons, int defaultIndex) {
        return new MessageDialog(shell, title, null, message, kind, defaultIndex, buttons).open();
    }

    public static void openInformation(Shell shell, String title, String message) {
        MessageDialog.openInformation(shell, title, message);
    }

    public static boolean openQuestion(Shell shell, String title, String message) {
        return MessageDialog.openQuestion(shell, title, message);
    }

    public static void openWarning(Shell shell, String title, String message) {
        MessageDialog.openWarning(shell, title, message);
    }

    public static void showError(Shell shell, String title, String message) {
        MessageDialog.openError(shell, title, message);
    }

    /** The message with the exception's stack trace as details. */
    public static void showError(Shell shell, String title, String message, Throwable throwable) {
        if (throwable == null) {
            showError(shell, title, message);
            return;
        }
        MultiStatus status = new MultiStatus(PLUGIN_ID, IStatus.ERROR, String.valueOf(throwable), throwable);
        StringWriter trace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(trace));
        for (String line : trace.toString().split("\\R")) {
            status.add(new Status(IStatus.ERROR, PLUGIN_ID, line.replace("\t", "    ")));
        }
        ErrorDialog.openError(shell, title, message, status);
    }

    public static void openError(Shell shell, String title, String message, Throwable throwable) {
        showError(shell, title, message, throwable);
    }

    public static void showException(Shell shell, String title, String message, Throwable throwable) {
        showError(shell, title, message, throwable);
    }
}
