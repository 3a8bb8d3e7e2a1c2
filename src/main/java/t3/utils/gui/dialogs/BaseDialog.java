package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Shell;

/**
 * A modal dialog that can be resized.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Shell parentShell) {
        super(parentShell);
    }

    @Override
    protected boolean isResizable() {
        return true;
    }
}
