/*
 * Runs the popup's Refresh action when the link gains focus; triggerAction drops any further
 * trigger within 500 ms.
 */
package app.utils.gui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class RefreshLinkFocusListener extends FocusAdapter {
	final HoverPopup owner;

	RefreshLinkFocusListener(final HoverPopup owner) {
		this.owner = owner;
	}

	@Override
	public void focusGained(final FocusEvent event) {
		owner.triggerAction();
	}
}
