/*
 * Offers the JSON output variants as radio options and a pretty-print checkbox bound to the
 * wizard's jsonOptions, then routes to the single-collection or the folder target page.
 */
package app.utils.export;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import app.utils.gui.RadioOption;
import t3.utils.gui.wizard.RadioSelectionPage;

/**
 * The JSON variant and pretty printing.
 */
class JsonOptionsPage extends RadioSelectionPage {

	final ExportWizard wizard;

	JsonOptionsPage(final ExportWizard wizard) {
		super("JSON Export Options", wizard.getControlIdentifier(), options(), 70, 10);
		this.wizard = wizard;
	}

	private static List<RadioOption> options() {
		final List<RadioOption> options = new ArrayList<>();
		// Takes every format whose isJson flag is set, in declaration order: JSON_SHELL,
		// JSON_RELAXED, JSON_CANONICAL.
		for (final ExportFormat format : ExportFormat.values()) {
			if (format.isJson) {
				options.add(new RadioOption(format, format.label, "Writes the documents as " + format.label + "."));
			}
		}
		return options;
	}

	@Override
	protected void createContent(final Composite parent) {
		super.createContent(parent);
		final Button pretty = new Button(parent, SWT.CHECK);
		pretty.setText("Pretty print");
		pretty.setSelection(wizard.jsonOptions.prettyPrint);
		getControlIdentifier().register(pretty, "prettyPrint");
		pretty.addListener(SWT.Selection, e -> wizard.jsonOptions.prettyPrint = pretty.getSelection());
	}

	@Override
	protected Object getDefaultSelection() {
		return ExportFormat.JSON_SHELL;
	}

	ExportFormat getFormat() {
		// JSON_SHELL is both preselected and used when nothing is selected, which matches the
		// wizard's fallback before this page exists.
		return getSelectedValue() == null ? ExportFormat.JSON_SHELL : (ExportFormat) getSelectedValue();
	}

	@Override
	public IWizardPage getNextPage() {
		// The target page depends on the scope at the moment of asking, so a later scope change
		// changes the route.
		return wizard.getExportScope().isSingleCollection ? wizard.singleCollectionPage : wizard.multiCollectionPage;
	}

	@Override
	public IWizardPage getPreviousPage() {
		return wizard.formatPage;
	}
}
