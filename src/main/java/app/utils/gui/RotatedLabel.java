/*
 * A canvas that paints one string rotated by a fixed angle around its centre on every paint event.
 */
package app.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

public class RotatedLabel extends Canvas {
    private String text;
    private float angle;

    public RotatedLabel(Composite parent, String text, float angle) {
        super(parent, SWT.NONE);
        this.text = text;
        this.angle = angle;
        addPaintListener(e -> paintControl(e));
    }

    private void paintControl(PaintEvent e) {
        GC gc = e.gc;
        Transform transform = new Transform(e.display);
        Rectangle bounds = this.getBounds();
        var extent = gc.stringExtent(text);

        int textWidth = extent.x;
        int textHeight = extent.y;

        // The origin moves to the centre and is rotated, and the string is drawn at minus half its
        // extent so that its centre sits on the origin. Example: bounds 100x40 and text 60x14 give
        // an origin of (50,20), with the text drawn from (-30,-7).
        transform.translate(bounds.width/2 , bounds.height/2);
        transform.rotate(angle);

        gc.setTransform(transform);
        gc.drawString(text, -(textWidth/2), -(textHeight/2));

        this.layout(true);
        // A new Transform is created on each paint and disposed here because it holds a native
        // resource.
        transform.dispose();
    }
}
