/*
 * Mouse-exit handler on the HoverPopup shell: when the pointer moves to something other than the
 * source control or the popup's label or Refresh link, the popup is closed asynchronously. Moving
 * onto the popup's own children therefore keeps it open.
 */
package app.utils.gui;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

class PopupMouseExitListener extends MouseTrackAdapter {
	final Control control;
	final HoverPopup owner;

	PopupMouseExitListener(final HoverPopup owner, final Control control) {
		this.owner = owner;
		this.control = control;
	}

	@Override
	public void mouseExit(final MouseEvent event) {
		final Control cursorControl = Display.getCurrent().getCursorControl();
		if(cursorControl != control && cursorControl != owner.label && cursorControl != owner.refreshLink) {
			Display.getCurrent().asyncExec(() -> owner.close());
		}
	}
}
