/*
 * Opens the view editor for a view tab when the edit-view toolbar item is selected, first moving
 * the tab's focus to the top-level tab area.
 */
package t3.dataman.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.TabArea;

class EditViewListener extends SelectionAdapter {

	final ViewTab view;
	
	EditViewListener(final ViewTab view) {
		this.view = view;
	}

	
    @Override
    public void widgetSelected(final SelectionEvent e) {
        this.view.focusArea = TabArea.TOP_LEVEL_TAB;
        
        // On a tab rebuilt from saved state, viewNode stays null until that tab's connection
        // callback has run.
        this.view.getViewEditor().editView(this.view.getConnectionEntry(), this.view.database, this.view.viewNode);
        
    }
	

} // EditViewListener
