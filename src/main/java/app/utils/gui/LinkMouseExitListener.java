package app.utils.gui;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

class LinkMouseExitListener extends MouseTrackAdapter {
	final Control control;
	final HoverPopup owner;

	LinkMouseExitListener(final HoverPopup owner, final Control control) {
		this.owner = owner;
		this.control = control;
	}

	@Override
	public void mouseExit(final MouseEvent event) {
		final Control cursorControl = Display.getCurrent().getCursorControl();
		// This listener sits on the label. It closes only popups that have a Refresh link, and not
		// when the pointer moves to the source control, the shell or the link.
		if(cursorControl != control && cursorControl != owner.shell && cursorControl != owner.refreshLink && owner.refreshLink != null) {
			Display.getCurrent().asyncExec(() -> owner.close());
		}
	}
}
