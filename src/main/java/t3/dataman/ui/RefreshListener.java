/*
 * Reloads the view tab's contents by calling its refresh method whenever the refresh item on its
 * toolbar is selected.
 */
package t3.dataman.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshListener extends SelectionAdapter {

	final ViewTab view;


	RefreshListener(final ViewTab view) {
		this.view = view;
	}


	@Override
	public void widgetSelected(final SelectionEvent e) {
		this.view.refresh();
	}


} // RefreshListener
