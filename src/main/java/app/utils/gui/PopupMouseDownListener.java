/*
 * Closes the HoverPopup on a mouse down over its label. The close is queued with asyncExec, so
 * disposal runs after this event's handling returns.
 */
package app.utils.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Display;

class PopupMouseDownListener extends MouseAdapter {
	final HoverPopup owner;

	PopupMouseDownListener(final HoverPopup owner) {
		this.owner = owner;
	}

	@Override
	public void mouseDown(final MouseEvent event) {
		Display.getCurrent().asyncExec(() -> owner.close());
	}
}
