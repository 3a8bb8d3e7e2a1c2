package t3.utils.connman;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 * The colour a connection is marked with (menu swatches, tabs).
 */
public class ColorSettings {

    private final int rgb;

    ColorSettings(int rgb) {
        this.rgb = rgb;
    }

    public Color getColor() {
        return new Color(new RGB((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF));
    }

    /** The colour of one object of the connection; every object takes the connection's colour. */
    public Color getColor(String database, String group, String name) {
        return getColor();
    }
}
