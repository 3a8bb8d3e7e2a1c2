package t3.utils.swt;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public final class SwtUtils {

    private static final Set<Object> pending = new HashSet<>();

    private SwtUtils() {
    }

    /** Runs the code on the display's thread later, unless the display is gone. */
    public static void asyncExec(Display display, Runnable runnable) {
        if (!display.isDisposed()) display.asyncExec(runnable);
    }

    /** Like asyncExec on the default display, but a run for a key that is still waiting is not queued again. */
    public static void asyncExecOnce(Object key, Runnable runnable) {
        synchronized (pending) {
            if (!pending.add(key)) return;
        }
        asyncExec(Display.getDefault(), () -> {
            synchronized (pending) {
                pending.remove(key);
            }
            runnable.run();
        });
    }

    /** Shortens the label's text with "..." to the width its parent offers. */
    public static void fitLabel(Label label) {
        int width = label.getParent().getClientArea().width - label.getBounds().x;
        String text = label.getText();
        if (width <= 0) return;
        GC gc = new GC(label);
        try {
            if (gc.textExtent(text).x <= width) return;
            while (text.length() > 1 && gc.textExtent(text + "...").x > width) text = text.substring(0, text.length() - 1);
        } finally {
            gc.dispose();
        }
        label.setText(text + "...");
    }

    /** Shows the control: its tab is selected and its shell activated. */
    public static void bringToFront(Control control) {
        for (Control child = control; child.getParent() != null; child = child.getParent()) {
            if (child.getParent() instanceof CTabFolder) {
                CTabFolder folder = (CTabFolder) child.getParent();
                for (CTabItem item : folder.getItems()) {
                    if (item.getControl() == child) folder.setSelection(item);
                }
            }
        }
        control.getShell().setActive();
    }
}
