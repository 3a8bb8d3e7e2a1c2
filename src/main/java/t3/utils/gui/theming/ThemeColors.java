/*
 * Gives the dark theme's background and foreground as fixed grey RGB colours built through
 * Colors.rgb.
 */
package t3.utils.gui.theming;

import org.eclipse.swt.graphics.Color;

import app.utils.gui.Colors;

/** Fixed colours of the dark theme. */
public final class ThemeColors {

    private ThemeColors() {
    }

    public static Color darkBackground() {
        return Colors.rgb(43, 43, 43);
    }

    public static Color darkForeground() {
        return Colors.rgb(220, 220, 220);
    }
}
