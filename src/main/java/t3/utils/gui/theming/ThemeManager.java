package t3.utils.gui.theming;

/**
 * The theme state of the program. Only the plain light native theme exists, so the dark tests
 * are false. The callers reach the one instance as INSTANCE or as current.
 */
public final class ThemeManager {

    public static final ThemeManager INSTANCE = new ThemeManager();

    public static final ThemeManager current = INSTANCE;

    private static final String STYLESHEET =
            "body { font-family: sans-serif; font-size: 13px; color: #202020; background-color: #ffffff; margin: 0; }\n"
            + "a { color: #1a5fb4; text-decoration: none; }\n"
            + "h1, h2, h3 { font-weight: normal; }\n";

    private ThemeManager() {
    }

    public boolean isDark() {
        return false;
    }

    public boolean isDarkTheme() {
        return isDark();
    }

    public boolean isDarkMode() {
        return isDark();
    }

    public boolean isNativeTheme() {
        return true;
    }

    /** The grey shading step the comparison colours are made with. */
    public int getColourShading() {
        return 20;
    }

    /** CSS for HTML pages shown in the program (the welcome page). */
    public String getStylesheet() {
        return STYLESHEET;
    }
}
