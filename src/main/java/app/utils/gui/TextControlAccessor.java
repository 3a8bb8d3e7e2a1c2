/*
 * TextAccessor for SWT Text widgets: every method casts the control to Text, so passing any other
 * Control type throws ClassCastException.
 */
package app.utils.gui;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class TextControlAccessor implements TextAccessor {
	@Override
	public String getControlContents(Control control) {
		return ((Text)control).getText();
	}
	
	@Override
	public Point getSelection(Control control) {
		return ((Text)control).getSelection();
	}
	
	@Override
	public void setControlContents(Control control, String text) {
		((Text)control).setText(text);
	}
	
	@Override
	public void setSelection(Control control, int start, int end) {
		((Text)control).setSelection(new Point(start, end));
	}
}
