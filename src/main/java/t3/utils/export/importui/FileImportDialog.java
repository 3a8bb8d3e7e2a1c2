/*
 * Runs an import of JSON or CSV data into a collection of an open connection. The static open
 * first checks for a connection, then asks for the format and takes either the clipboard's text or
 * a chosen file, wrapped as a ContentSource. The dialog asks for the target database, the target
 * collection and what to do when an _id exists. For CSV it adds the delimiter, the header-row
 * switch and a FieldMappingPanel, all sharing csvOptions. Changing the delimiter or the header
 * switch re-reads the headers and rebuilds the mapping. OK runs ImportRunner with a CSV or JSON
 * reader, and the dialog closes only if that returns without an IOException.
 */
package t3.utils.export.importui;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.stream.Stream;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.export.ContentSource;
import app.utils.export.FileContentSource;
import app.utils.export.ImportFormat;
import app.utils.export.ImportFormatDialog;
import app.utils.export.ImportMode;
import app.utils.export.StringContentSource;
import t3.utils.connman.Connection;
import t3.utils.connman.ServerConnection;
import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.export.task.CsvDocumentReader;
import t3.utils.export.task.ImportRunner;
import t3.utils.export.task.JsonDocumentReader;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.ErrorDialogs;

/**
 * Imports a JSON or CSV file into a collection of an open connection. For CSV the dialog shows the
 * delimiter, whether the first row names the fields, and the field mapping.
 */
public class FileImportDialog extends BaseDialog {

    private final ImportFormat format;
    private final String path;
    private final ContentSource source;
    private final Connection connection;
    private final String database;
    private final String collection;
    /**
     * The single options object that the mapping panel edits, readHeaders fills with csvHeaders
     * and okPressed hands to CsvDocumentReader.
     */
    final CsvOptions csvOptions = new CsvOptions();
    private Text databaseText;
    private Text collectionText;
    private Combo modeCombo;
    /**
     * Stays null for JSON; readHeaders, which uses it, is only reached on the CSV path.
     */
    private FieldMappingPanel mappingPanel;

    FileImportDialog(Shell shell, ImportFormat format, String path, ContentSource source, Connection connection, String database, String collection) {
        super(shell);
        this.format = format;
        this.path = path;
        this.source = source;
        this.connection = connection;
        this.database = database;
        this.collection = collection;
    }

    /**
     * Asks for the format and the file (or takes the clipboard's text), then for the target and (CSV)
     * the mapping, and runs the import.
     */
    public static void open(Shell shell, ServerConnection connection, String database, String collection, boolean fromClipboard) {
        // Checked before any dialog opens, so no format or file is asked for without a connection.
        if (connection == null) {
            ErrorDialogs.openInformation(shell, "Import", "Select a connection, database or collection in the connection tree first.");
            return;
        }
        ImportFormatDialog formatDialog = new ImportFormatDialog(shell, Arrays.asList(ImportFormat.JSON, ImportFormat.CSV));
        if (formatDialog.open() != Window.OK) return;
        ImportFormat format = formatDialog.getSelectedFormat();
        if (fromClipboard) {
            // The Clipboard is disposed right after reading because it holds native resources;
            // getContents returns null when the clipboard has no text.
            Clipboard clipboard = new Clipboard(shell.getDisplay());
            String text = (String) clipboard.getContents(TextTransfer.getInstance());
            clipboard.dispose();
            if (text == null) {
                ErrorDialogs.openInformation(shell, "Import", "The clipboard holds no text.");
                return;
            }
            // "clipboard" stands in for the path, both in the File label and as the default
            // collection name worked out in createDialogArea.
            new FileImportDialog(shell, format, "clipboard", new StringContentSource(text), (Connection) connection, database, collection).open();
            return;
        }
        FileDialog fileDialog = new FileDialog(shell, SWT.OPEN);
        fileDialog.setText("Import " + format.getDescriptionTitle() + " file");
        // Within one filter entry, "*.csv;*.txt" lists two patterns; the plain "*" entry lets any
        // file be chosen.
        fileDialog.setFilterExtensions(format == ImportFormat.CSV ? new String[] {"*.csv;*.txt", "*"} : new String[] {"*.json", "*"});
        String path = fileDialog.open();
        // Null means the file dialog was cancelled, so nothing opens.
        if (path == null) return;
        new FileImportDialog(shell, format, path, new FileContentSource(path), (Connection) connection, database, collection).open();
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Import " + format.getDescriptionTitle() + " into " + connection.getDisplayName());
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        // Two columns: each row is a label followed by its control.
        area.setLayout(new GridLayout(2, false));
        addLabel(area, "File:");
        addLabel(area, path);
        databaseText = addText(area, "Target database:", database != null ? database : "");
        // Drops the last extension only: "sales.backup.csv" becomes "sales.backup", "data" stays
        // "data", and ".hidden" becomes an empty name.
        String name = new File(path).getName().replaceFirst("\\.[^.]*$", "");
        collectionText = addText(area, "Target collection:", collection != null ? collection : name);
        addLabel(area, "If the _id exists:");
        modeCombo = new Combo(area, SWT.READ_ONLY);
        // The combo's order is that of ImportMode.values(), and okPressed maps the chosen index
        // back through values(), so the two must keep the same order; the first mode is the
        // default.
        Stream.of(ImportMode.values()).map(ImportMode::toLongDescription).forEach(modeCombo::add);
        modeCombo.select(0);

        if (format == ImportFormat.CSV) {
            // Shows csvOptions' starting delimiter; the limit of one character matches the single
            // char the options hold.
            Text delimiterText = addText(area, "Delimiter:", String.valueOf(csvOptions.delimiter));
            delimiterText.setTextLimit(1);
            Button headerButton = new Button(area, SWT.CHECK);
            headerButton.setText("The first row holds the field names");
            // The box starts ticked, but csvOptions.noHeader is only written when the box is
            // toggled, so the first header read uses the value CsvOptions starts with.
            headerButton.setSelection(true);
            headerButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
            mappingPanel = new FieldMappingPanel(area, csvOptions);
            GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
            data.heightHint = 220;
            mappingPanel.setLayoutData(data);
            delimiterText.addListener(SWT.Modify, e -> {
                // An empty field, as while the user retypes, keeps the previous delimiter and does
                // not re-read.
                if (delimiterText.getText().length() == 1) {
                    csvOptions.delimiter = delimiterText.getText().charAt(0);
                    // Re-reading calls showHeaders, which resets every rename, type and skip made
                    // in the mapping panel.
                    readHeaders();
                }
            });
            headerButton.addListener(SWT.Selection, e -> {
                csvOptions.noHeader = !headerButton.getSelection();
                readHeaders();
            });
            // Must come after mappingPanel is created, because readHeaders calls showHeaders on
            // it.
            readHeaders();
        }
        return area;
    }

    private static void addLabel(Composite parent, String text) {
        new Label(parent, SWT.NONE).setText(text);
    }

    private static Text addText(Composite parent, String label, String value) {
        addLabel(parent, label);
        Text text = new Text(parent, SWT.BORDER);
        text.setText(value);
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        return text;
    }

    private void readHeaders() {
        try {
            // If reading fails, the error is shown and csvHeaders and the panel keep what they
            // had.
            csvOptions.csvHeaders = CsvDocumentReader.readHeaders(source, csvOptions);
            mappingPanel.showHeaders();
        } catch (IOException e) {
            ErrorDialogs.showError(getShell(), "Import", "Cannot read " + path + ": " + e.getMessage());
        }
    }

    @Override
    protected void okPressed() {
        String targetDatabase = databaseText.getText().trim();
        String targetCollection = collectionText.getText().trim();
        // Whitespace-only entries count as empty after the trim, so the dialog stays open.
        if (targetDatabase.isEmpty() || targetCollection.isEmpty()) {
            ErrorDialogs.openWarning(getShell(), "Import", "Enter the target database and collection.");
            return;
        }
        try {
            // The reader type follows the chosen format; the mode is taken by the combo's selected
            // index.
            ImportRunner.runFile(path, format == ImportFormat.CSV ? new CsvDocumentReader(source, csvOptions) : new JsonDocumentReader(source),
                    connection, targetDatabase, targetCollection, ImportMode.values()[modeCombo.getSelectionIndex()]);
        } catch (IOException e) {
            ErrorDialogs.showError(getShell(), "Import", "Cannot read " + path + ": " + e.getMessage());
            // Returning here keeps the dialog open so the user can change the input and try again.
            return;
        }
        // Reached only after runFile returns normally, and only then does the dialog close.
        super.okPressed();
    }
}
