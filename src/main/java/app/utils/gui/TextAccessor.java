package app.utils.gui;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;

/** Reads and writes the text and the selection of one kind of control. */
public interface TextAccessor {

    String getControlContents(Control control);

    Point getSelection(Control control);

    void setControlContents(Control control, String text);

    void setSelection(Control control, int start, int end);
}
