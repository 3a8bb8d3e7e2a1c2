package app.utils.export;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies the summary page's simplified-progress checkbox state into the wizard's
 * simplifiedProgress flag each time the user toggles that checkbox, reading the widget itself.
 */
class SimplifiedProgressListener extends SelectionAdapter {

	final ExportSummaryPage summaryPage;

	SimplifiedProgressListener(final ExportSummaryPage summaryPage) {
		this.summaryPage = summaryPage;
	}

	@Override
	public void widgetSelected(final SelectionEvent event) {
		summaryPage.wizard.simplifiedProgress = summaryPage.simplifiedProgressCheckbox.getSelection();
	}

}
