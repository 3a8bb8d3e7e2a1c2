/*
 * Disposes every non-null image in the window's image collection when the watched widget is
 * disposed, releasing the native resources those images hold.
 */
package t3.dataman.ui;

import java.util.Iterator;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;

class ImageDisposeListener implements DisposeListener {

    final AppWindow window;

    ImageDisposeListener(final AppWindow window) {
        this.window = window;

    }

    @Override
    public void widgetDisposed(final DisposeEvent e) {

        final Iterator<Image> i = this.window.images.iterator();
        while (i.hasNext()) {
            final Image image = i.next();
            // Null entries are skipped, and the disposed images are not removed from the
            // collection.
            if (image != null) {
                image.dispose();
            }
        }
    }

}
