/*
 * Builds the CSV or SQL options page, chosen by the csv flag. The SQL variant hands the wizard's
 * SQL options to a panel. The CSV variant builds controls that write straight into the wizard's
 * shared CsvOptions as the user types or ticks. Both variants sit between the format page and the
 * schema scan page.
 */
package app.utils.export;

import java.util.function.Consumer;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.export.sql.SqlOptionsPanel;
import t3.utils.gui.wizard.BaseWizardPage;

/**
 * The CSV or SQL options; its options take the fields chosen on the schema scan page.
 */
class FieldsPage extends BaseWizardPage {

	final ExportWizard wizard;
	final boolean csv;

	FieldsPage(final ExportWizard wizard, final boolean csv) {
		super(csv ? "CSV Export Options" : "SQL Export Options", wizard.getControlIdentifier());
		this.wizard = wizard;
		this.csv = csv;
	}

	@Override
	protected void createContent(final Composite parent) {
		// The SQL page leaves all controls to the panel, so the CSV controls below are never built
		// for it.
		if (!csv) {
			new SqlOptionsPanel(parent, SWT.NONE).setOptions(wizard.sqlOptions);
			return;
		}
		final CsvOptions options = wizard.csvOptions;
		final Composite grid = new Composite(parent, SWT.NONE);
		grid.setLayout(new GridLayout(2, false));
		new Label(grid, SWT.NONE).setText("Delimiter (\\t for tab):");
		final Text delimiter = new Text(grid, SWT.BORDER);
		// A tab delimiter is shown as the two characters backslash and t, and is read back the
		// same way. For example, typing ; sets the delimiter to ';'.
		delimiter.setText(options.delimiter == '\t' ? "\\t" : String.valueOf(options.delimiter));
		getControlIdentifier().register(delimiter, "delimiter");
		delimiter.addListener(SWT.Modify, e -> {
			final String text = delimiter.getText();
			// An empty field keeps the previous delimiter; otherwise only the first character
			// counts, so typing ab sets 'a'.
			if (!text.isEmpty()) {
				options.delimiter = text.equals("\\t") ? '\t' : text.charAt(0);
			}
		});
		new Label(grid, SWT.NONE).setText("Encapsulator:");
		final Text encapsulator = new Text(grid, SWT.BORDER);
		encapsulator.setTextLimit(1);
		encapsulator.setText(options.encapsulator == null ? "" : options.encapsulator.toString());
		// Empty text clears the encapsulator to null; the text limit of one keeps it to a single
		// character.
		encapsulator.addListener(SWT.Modify, e -> options.encapsulator = encapsulator.getText().isEmpty() ? null
				: encapsulator.getText().charAt(0));
		check(parent, "Add column headers", options.isAddColHeaders, v -> options.isAddColHeaders = v);
		check(parent, "Leave null fields empty", options.exportNullFieldsAsEmptyStrings,
				v -> options.exportNullFieldsAsEmptyStrings = v);
		check(parent, "Escape control characters", options.isEscapeControlChars, v -> options.isEscapeControlChars = v);
		check(parent, "Unix line endings (LF)", options.isUnixLF, v -> options.isUnixLF = v);
	}

	/**
	 * Each checkbox starts from the option's current value and writes every toggle back through
	 * the setter.
	 */
	private void check(final Composite parent, final String text, final boolean value,
			final Consumer<Boolean> setter) {
		final Button button = new Button(parent, SWT.CHECK);
		button.setText(text);
		button.setSelection(value);
		button.addListener(SWT.Selection, e -> setter.accept(button.getSelection()));
	}

	ExportOptions getFieldSelector() {
		return csv ? wizard.csvOptions : wizard.sqlOptions;
	}

	@Override
	public IWizardPage getNextPage() {
		return wizard.schemaScanPage;
	}

	@Override
	public IWizardPage getPreviousPage() {
		return wizard.formatPage;
	}
}
