package t3.utils.gui.theming;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * Colours of the current theme by key. The native theme maps "text" and "background" keys to
 * the system colours.
 */
public final class Theme {

    private Theme() {
    }

    /** The theme's colour for key, or fallback if the theme has none. */
    public static Color getColor(String key, Color fallback) {
        Color color = getThemeColor(key);
        return color != null ? color : fallback;
    }

    /** The theme's colour for key, or null. */
    public static Color getThemeColor(String key) {
        Display display = Display.getDefault();
        switch (key) {
            case "text":
                return display.getSystemColor(SWT.COLOR_LIST_FOREGROUND);
            case "background":
            case "secondaryBackground":
                return display.getSystemColor(SWT.COLOR_LIST_BACKGROUND);
            default:
                return null;
        }
    }
}
