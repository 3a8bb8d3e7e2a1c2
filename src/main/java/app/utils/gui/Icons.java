package app.utils.gui;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

/**
 * Shared images loaded from the classpath, made once and kept for the life of the program.
 * A path with no image file gives a blank framed 16x16 placeholder, so image-only buttons stay visible.
 */
public class Icons {

    private static final Map<String, Image> CACHE = new HashMap<>();

    protected Icons() {
    }

    public static synchronized Image getImage(String classpathPath) {
        Image image = CACHE.get(classpathPath);
        if (image == null) {
            image = load(classpathPath);
            CACHE.put(classpathPath, image);
        }
        return image;
    }

    private static Image load(String classpathPath) {
        try (InputStream in = Icons.class.getResourceAsStream(classpathPath)) {
            if (in != null) {
                return new Image(Display.getDefault(), in);
            }
        } catch (Exception e) {
            Logger.warn(e, "Cannot load image {}", classpathPath);
        }
        Image blank = new Image(Display.getDefault(), 16, 16);
        GC gc = new GC(blank);
        gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
        gc.drawRectangle(1, 1, 13, 13);
        gc.dispose();
        return blank;
    }

    /** A width x height image filled with color. */
    public static synchronized Image createColorImage(Color color, int width, int height) {
        String key = "color:" + color.getRGB() + ":" + width + "x" + height;
        Image image = CACHE.get(key);
        if (image == null) {
            image = new Image(Display.getDefault(), width, height);
            GC gc = new GC(image);
            gc.setBackground(color);
            gc.fillRectangle(0, 0, width, height);
            gc.dispose();
            CACHE.put(key, image);
        }
        return image;
    }
}
