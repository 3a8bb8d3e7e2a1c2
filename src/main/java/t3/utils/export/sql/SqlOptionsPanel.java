/*
 * Builds a form that edits a SqlOptions object in place: table name, SQL format, CREATE TABLE with
 * its dependent DROP TABLE and auto-key options, and an optional target schema. Each widget
 * listener writes into whichever object the sqlOptions field holds at event time, so after
 * setOptions all edits go to the caller's object. applyOptions pushes an object's values into the
 * widgets, and after each user edit the panel raises its own Modify event for listeners such as a
 * preview.
 */
package t3.utils.export.sql;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.sqlnosql.SqlFormat;
import app.utils.TextUtils;
import t3.utils.widgets.WidgetUtils;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import app.utils.gui.WidgetFactory;
import t3.utils.export.formatoptions.SqlOptions;

public class SqlOptionsPanel extends Composite {
    /**
     * Starts as a fresh object so the widgets work before setOptions is called; setOptions
     * replaces this reference rather than copying values into it.
     */
    SqlOptions sqlOptions = new SqlOptions();

    final Text tableNameText;
    final Combo formatCombo;
    final Button createTableButton, dropTableButton, autoKeyButton;
    final Button schemaButton;
    final Text schemaText;

    public SqlOptionsPanel(Composite parent, int style) {
        super(parent, style);

        setLayout(GridLayoutFactory.fillDefaults().create());

        Composite row = new Composite(this, SWT.NONE);
        // Two columns, a label and then its input, for the table-name and format rows.
        row.setLayout(GridLayoutFactory.swtDefaults().margins(0, 0) .numColumns(2).create());

        Label nameLabel = new Label(row, SWT.NONE);
        nameLabel.setText("SQL Table Name:");
        // The same 110-pixel width hint on both labels keeps the two inputs aligned.
        nameLabel.setLayoutData(GridDataFactory.swtDefaults().hint(110, SWT.DEFAULT).create());
        tableNameText = (Text) WidgetFactory.TEXT.create(row);
        tableNameText.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
        tableNameText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                // Stores the raw text on every change, so an empty field gives an empty table
                // name.
                sqlOptions.tableName = tableNameText.getText();
            }
        });

        Label formatLabel = new Label(row, SWT.NONE);
        formatLabel.setText("SQL Format:");
        formatLabel.setLayoutData(GridDataFactory.swtDefaults().hint(110, SWT.DEFAULT).create());
        formatCombo = (Combo) WidgetFactory.COMBO.create(row);
        // Items follow SqlFormat.values() order, so a combo index equals the enum ordinal; the
        // selection listener and applyOptions both rely on this.
        formatCombo.setItems(Arrays.stream(SqlFormat.values()).map(f -> f.getDisplayName()).collect(Collectors.toList()).toArray(new String[0]));
        formatCombo.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
        formatCombo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                int idx = formatCombo.getSelectionIndex();
                // Clamps the index into the enum range: with nothing selected getSelectionIndex
                // gives -1, and max(0, min(n-1, -1)) yields 0, the first format.
                sqlOptions.sqlFormat = SqlFormat.values()[Math.max(0, Math.min(SqlFormat.values().length - 1, idx))];
            }
        });
        formatCombo.setToolTipText("Select the SQL format that is closest to the database server you are targeting.\nFormats with a minimal server version will enable additional export features, but are less compatible.");

        // The checkboxes and the schema row are children of the one-column panel itself, each on
        // its own row below the two-column block.
        createTableButton = new Button(this, SWT.CHECK);
        dropTableButton = new Button(this, SWT.CHECK);
        autoKeyButton = new Button(this, SWT.CHECK);

        createTableButton.setText("Add 'CREATE TABLE' statement");
        createTableButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Drop-table and auto-key stay usable only while CREATE TABLE is ticked; disabling
                // them keeps their ticks and their option values.
                dropTableButton.setEnabled(createTableButton.getSelection());
                autoKeyButton.setEnabled(createTableButton.getSelection());
                sqlOptions.useCreateTableStmt = createTableButton.getSelection();
            }
        });
        dropTableButton.setText("Add 'DROP TABLE IF EXISTS' statement");
        dropTableButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                sqlOptions.useDropTableStmt = dropTableButton.getSelection();
            }
        });
        autoKeyButton.setText("Use an extra, automatically incremented column as primary key, instead of MongoDB's _id field");
        autoKeyButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                sqlOptions.useAutoPrimaryKey = autoKeyButton.getSelection();
            }
        });
        autoKeyButton.setToolTipText("Select this if your _id field causes collision when importing the generated SQL file.");

        Composite schemaRow = new Composite(this, SWT.NONE);
        schemaRow.setLayout(GridLayoutFactory.swtDefaults().margins(0, 0) .numColumns(2).create());
        schemaRow.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

        schemaButton = new Button(schemaRow, SWT.CHECK);
        schemaText = (Text) WidgetFactory.TEXT.create(schemaRow);
        schemaText.setLayoutData(GridDataFactory.swtDefaults().hint(WidgetUtils.scale(200), SWT.DEFAULT).create());
        schemaButton.setText("Target a specific schema/database:");
        schemaButton.setToolTipText("Uses fully qualified identifiers to make the script independent of the selected/active database or schema.");
        schemaButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Ticking copies the current text into schemaName and unticking sets it to null;
                // applyOptions treats null and empty alike as no schema.
                schemaText.setEnabled(schemaButton.getSelection());
                if (schemaText.getEnabled())
                    sqlOptions.schemaName = schemaText.getText();
                else
                    sqlOptions.schemaName = null;
            }
        });
        schemaText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                // Keeps schemaName in step with typing, which the user can only do while the field
                // is enabled, that is, while the box is ticked.
                sqlOptions.schemaName = schemaText.getText();
            }
        });


        // Runs before the forwarding loop below adds its listeners, so this first fill of the
        // widgets raises no panel Modify event.
        applyOptions(sqlOptions);
        // Every edit is announced as a Modify event of the panel, after the options took it.
        for (Control c : new Control[] {tableNameText, formatCombo, createTableButton, dropTableButton, autoKeyButton, schemaButton, schemaText})
            c.addListener(c instanceof Text ? SWT.Modify : SWT.Selection, e -> notifyListeners(SWT.Modify, new Event()));
    }

    /**
     * Returns the live object the widgets write into, not a copy.
     */
    public SqlOptions getSqlOptions() { return sqlOptions; }

    /**
     * The panel then shares the given object with the caller, and later edits change it directly.
     */
    public void setOptions(SqlOptions sqlOptions) {
        this.sqlOptions = sqlOptions;
        applyOptions(sqlOptions);
    }

    private void applyOptions(SqlOptions options) {

        tableNameText.setText(String.valueOf(options.tableName));
        SqlFormat f = options.sqlFormat;
        // Selects the entry by ordinal; a null format shows the first entry, while the options
        // keep null until the user picks one.
        formatCombo.select(f != null ? f.ordinal() : 0);
        createTableButton.setSelection(options.useCreateTableStmt);
        // Mirrors the create-table listener: the dependent boxes are enabled only while CREATE
        // TABLE is on.
        dropTableButton.setEnabled(options.useCreateTableStmt);
        autoKeyButton.setEnabled(options.useCreateTableStmt);
        dropTableButton.setSelection(options.useDropTableStmt);
        autoKeyButton.setSelection(options.useAutoPrimaryKey);

        // Null and empty schema names both mean no schema: the box is unticked and the text field
        // disabled and empty.
        boolean hasSchema = !TextUtils.nullToEmpty(options.schemaName).isEmpty();
        schemaButton.setSelection(hasSchema);
        schemaText.setEnabled(hasSchema);
        schemaText.setText(TextUtils.nullToEmpty(options.schemaName));
    }




}
