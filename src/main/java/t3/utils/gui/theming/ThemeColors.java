package t3.utils.gui.theming;

import org.eclipse.swt.graphics.Color;

/** Fixed colours of the dark theme. */
public final class ThemeColors {

    private ThemeColors() {
    }

    public static Color darkBackground() {
        return app.utils.gui.Colors.rgb(43, 43, 43);
    }

    public static Color darkForeground() {
        return app.utils.gui.Colors.rgb(220, 220, 220);
    }
}
