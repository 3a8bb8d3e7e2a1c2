package t3.utils.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;

public final class ControlUtils {

    private ControlUtils() {
    }

    /** Sends a selection event, so listeners see a selection made by code. */
    public static void markControl(Button button) {
        button.notifyListeners(SWT.Selection, null);
    }
}
