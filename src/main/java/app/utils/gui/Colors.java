package app.utils.gui;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/** Shared colours, made once per RGB value and kept for the life of the program. */
public final class Colors {

    private static final Map<RGB, Color> CACHE = new HashMap<>();

    private Colors() {
    }

    public static synchronized Color rgb(int red, int green, int blue) {
        return CACHE.computeIfAbsent(new RGB(red, green, blue), rgb -> new Color(Display.getDefault(), rgb));
    }

    /** The background of a search field that has no match. */
    public static Color noMatchBackground() {
        return rgb(255, 200, 200);
    }
}
