/*
 * Runs the popup's Refresh action on a mouse down over the link, subject to triggerAction's 500 ms
 * debounce.
 */
package app.utils.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class RefreshLinkMouseListener extends MouseAdapter {
	final HoverPopup owner;

	RefreshLinkMouseListener(final HoverPopup owner) {
		this.owner = owner;
	}

	@Override
	public void mouseDown(final MouseEvent event) {
		owner.triggerAction();
	}
}
