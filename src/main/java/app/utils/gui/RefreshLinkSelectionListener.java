/*
 * Runs the popup's Refresh action when the link is selected. Because the mouse and focus listeners
 * can fire too, the debounce limits this to one run.
 */
package app.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshLinkSelectionListener extends SelectionAdapter {
	final HoverPopup owner;

	RefreshLinkSelectionListener(final HoverPopup owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(final SelectionEvent event) {
		owner.triggerAction();
	}
}
