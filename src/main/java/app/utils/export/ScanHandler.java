/*
 * Base page for choosing exported fields from a schema. It lists the fields of the current schema
 * in a checkable table, remembers unticked paths across refreshes, and lets a SchemaScanPanel
 * drive a full scan. Scan results arrive through schemaScanDone, which redraws the table on the UI
 * thread. The page is valid only while at least one field is ticked.
 */
package app.utils.export;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

import t3.utils.document.DocumentField;
import t3.utils.document.DocumentSchema;
import t3.utils.document.Schema;
import t3.utils.gui.wizard.BaseWizardPage;
import t3.utils.jobs.schema.SchemaScanner;
import t3.utils.naming.ControlNamer;
import t3.utils.schema.SchemaScanListener;

/**
 * The discovered fields, ticked to be exported, with the scan controls: a preliminary sample
 * scan, and a full scan the user can run and stop.
 */
public abstract class ScanHandler extends BaseWizardPage implements SchemaScanListener {

	boolean fullScanEnabled;
	private final SchemaScanner scanner;
	private Schema schema = new DocumentSchema();
	/**
	 * Unticked paths are stored rather than ticked ones, so fields found by a later scan start
	 * ticked and a path the user unticked stays unticked after the table is rebuilt.
	 */
	private final Set<String> unticked = new HashSet<>();
	private Table fieldTable;
	private SchemaScanPanel panel;
	private boolean fullScan, stopped;

	protected ScanHandler(final ControlNamer controlIdentifier, final SchemaScanner scanner) {
		super("Select Fields", controlIdentifier);
		this.scanner = scanner;
		// Without a scanner the full scan is off; startFullScan and stopFullScan use the scanner
		// directly and need a non-null one.
		this.fullScanEnabled = scanner != null;
	}

	@Override
	protected void createContent(final Composite parent) {
		new Label(parent, SWT.NONE).setText("Discovered fields (ticked fields are exported):");
		fieldTable = new Table(parent, SWT.CHECK | SWT.BORDER | SWT.V_SCROLL);
		final GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.heightHint = 200;
		fieldTable.setLayoutData(data);
		getControlIdentifier().register(fieldTable, "fieldTable");
		fieldTable.addListener(SWT.Selection, e -> {
			if (e.detail == SWT.CHECK) {
				final String path = ((DocumentField) e.item.getData()).getPath();
				if (((TableItem) e.item).getChecked()) {
					unticked.remove(path);
				} else {
					unticked.add(path);
				}
			}
		});
		panel = new SchemaScanPanel(this, parent, SWT.NONE);
	}

	void startFullScan() {
		fullScan = true;
		stopped = false;
		scanner.startFull(this);
	}

	void stopFullScan() {
		stopped = true;
		scanner.stop();
	}

	Schema getSchemaScan() {
		// Uses the scanner's schema once it has found any field; otherwise falls back to the
		// sample schema or the empty schema held here.
		return scanner != null && !scanner.getSchema().getFields(true).isEmpty() ? scanner.getSchema() : schema;
	}

	Collection getSelectedFields() {
		final List<DocumentField> fields = new ArrayList<>();
		for (final TableItem item : fieldTable.getItems()) {
			if (item.getChecked()) {
				fields.add((DocumentField) item.getData());
			}
		}
		return fields;
	}

	void useSampleSchema(final DocumentSchema sampleSchema) {
		schema = sampleSchema;
		showFields(sampleSchema);
	}

	@Override
	public void schemaScanDone(final Schema scanned, final boolean isError) {
		// asyncExec runs the table update on the display's UI thread, so this callback can come
		// from the scanning thread.
		fieldTable.getDisplay().asyncExec(() -> {
			if (isError) {
				setErrorMessage("The schema scan failed; only the fields found so far are listed.");
			}
			showFields(scanned);
		});
		// A stopped scan or a non-full scan does not report completion to the panel.
		if (fullScan && !stopped) {
			panel.onScanComplete();
		}
	}

	private void showFields(final Schema shown) {
		// A scan result can arrive after the page's table is disposed; in that case nothing is
		// drawn.
		if (fieldTable.isDisposed()) {
			return;
		}
		fieldTable.removeAll();
		for (final Object field : shown.getFields(false)) {
			final TableItem item = new TableItem(fieldTable, SWT.NONE);
			item.setText(((DocumentField) field).getPath());
			item.setData(field);
			// For example, after the user unticks name, a new scan listing name and age shows name
			// unticked and age ticked.
			item.setChecked(!unticked.contains(((DocumentField) field).getPath()));
		}
	}

	@Override
	public String validatePage() {
		return getSelectedFields().isEmpty() ? "Please select at least one field." : "";
	}
}
