package app.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Text;

/**
 * The common set-up of text fields: Ctrl+A selects all.
 */
public final class TextInputs {

    private TextInputs() {
    }

    public static void configure(Text text) {
        text.addListener(SWT.KeyDown, e -> {
            if (e.stateMask == SWT.MOD1 && e.keyCode == 'a') {
                text.selectAll();
            }
        });
    }
}
