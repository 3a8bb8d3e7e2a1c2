package app.utils.export;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.utils.export.formatoptions.SqlOptions;
import t3.utils.transfer.pipeline.output.format.SqlFormatter;

/**
 * Shows the start of the SQL the options give: the table statements for the selected fields.
 */
public class ExportPreview extends Composite {

	private final SqlOptions options;
	private final Text text;

	public ExportPreview(final Composite parent, final SqlOptions options) {
		super(parent, SWT.NONE);
		this.options = options;
		setLayout(new FillLayout());
		text = new Text(this, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		refresh();
	}

	public void refresh() {
		text.setText(new SqlFormatter("Preview", options).begin());
	}
}
