/*
 * Shows the selected document of a view tab. It first applies pending edits and moves focus to the
 * top-level tab area, so both steps happen even when nothing is selected.
 */
package t3.dataman.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.TabArea;
import t3.utils.gui.dialogs.ErrorDialogs;

class ViewDocumentListener extends SelectionAdapter {

	final ViewTab view;

	ViewDocumentListener(final ViewTab t) {
		this.view = t;
	}


	@Override
	public void widgetSelected(final SelectionEvent e) {
		this.view.applyChanges();
		this.view.focusArea = TabArea.TOP_LEVEL_TAB;

		// If no document is selected, an information dialog asks for a selection and nothing is
		// shown.
		if (!this.view.getDocsView().hasSelectedDocument()) {
			ErrorDialogs.openInformation(this.view.getShell(), "View", "Please select the specific document to view.");
			return;
		}

		this.view.showDocument();

	}


}
