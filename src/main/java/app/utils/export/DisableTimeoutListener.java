/*
 * Copies the summary page's cursor-timeout checkbox state into the wizard's disableCursorTimeout
 * flag each time the user toggles that checkbox, reading the widget itself rather than the event.
 */
package app.utils.export;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DisableTimeoutListener extends SelectionAdapter {

	final ExportSummaryPage summaryPage;

	DisableTimeoutListener(final ExportSummaryPage summaryPage) {
		this.summaryPage = summaryPage;
	}

	@Override
	public void widgetSelected(final SelectionEvent event) {
		summaryPage.wizard.disableCursorTimeout = summaryPage.disableTimeoutCheckbox.getSelection();
	}

}
