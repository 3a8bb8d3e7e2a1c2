/*
 * Builds the controls that let a user choose how file names avoid operating-system restrictions: a
 * prefix for reserved Windows names and a one-character replacement for each restricted character.
 * The set of fields depends on the platform. The prefix row and the quote, backslash,
 * question-mark and star fields exist only on Windows, the ampersand field exists only elsewhere,
 * and fields that are not created stay null. validate and getSettings read the fields into a
 * ValidationStatus or a FileNameOptions, setSettings writes a FileNameOptions back, and each of
 * them skips the absent fields.
 */
package app.utils.export;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.utils.Platform;
import app.utils.ReservedChars;
import t3.utils.widgets.WidgetUtils;
import org.eclipse.jface.layout.GridLayoutFactory;

public class ReservedNamePanel {

    /**
     * Null off Windows, because createPrefixSection runs only there; validate and getSettings test
     * for that.
     */
    private Text prefixField;
    private Text lessThanField;
    private Text greaterThanField;
    private Text colonField;
    private Text quoteField;
    private Text slashField;
    private Text backslashField;
    private Text pipeField;
    private Text questionField;
    private Text starField;
    private Text ampersandField;
    /**
     * Outer container; setVisible shows or hides it together with everything inside it.
     */
    private Composite panel;
    private Composite prefixPanel;
    private Composite characterPanel;

    public ReservedNamePanel(Composite parent) {
        createContents(parent);
    }

    private void createContents(Composite parent) {
        panel = new Composite(parent, SWT.NONE);
        panel.setLayout(GridLayoutFactory.fillDefaults().equalWidth(false).create());
        panel.setLayoutData(GridDataFactory.swtDefaults().grab(true, false).create());
        if (Platform.isWindows()) {
            createPrefixSection(panel);
        }
        createCharacterSection(panel);
    }

    private void createPrefixSection(Composite panel) {
        prefixPanel = new Composite(panel, SWT.NONE);
        prefixPanel.setLayout(GridLayoutFactory.fillDefaults().numColumns(3).create());
        prefixPanel.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

        Label prefixMessage = new Label(prefixPanel, SWT.NONE);
        prefixMessage.setText("Choose a prefix for files with OS reserved names:");

        prefixField = new Text(prefixPanel, SWT.BORDER);
        // Default prefix, shown until the user or setSettings replaces it.
        prefixField.setText("s3t");
        // Cancels any edit whose inserted text ReservedChars.containsReserved flags, so typing or
        // pasting such text leaves the field unchanged.
        prefixField.addVerifyListener(e -> {
            if (ReservedChars.containsReserved(e.text)) {
                e.doit = false;
            } else {
                e.doit = true;
            }
        });
        app.utils.gui.TextInputs.configure(prefixField);

        WidgetUtils.addHelp(prefixPanel, "The following file names are reserved on Windows and should not be used:\n" +
                "\n" +
                "CON, PRN, AUX, NUL\n" +
                "\n" +
                "COM1, COM2, COM3, COM4,\n" +
                "COM5, COM6, COM7, COM8,\n" +
                "COM9\n" +
                "\n" +
                "LPT1, LPT2, LPT3, LPT4,\n" +
                "LPT5, LPT6, LPT7, LPT8,\n" +
                "LPT9\n" +
                "\n" +
                "DataBench appends a prefix to files with these names to circumvent this restriction.", 200);
    }

    /**
     * Fills numColumns cells with an empty label, which separates one character's label-and-field
     * pair from the next.
     */
    private void addSpacer(Composite parent, int numColumns) {
        Label spacer = new Label(parent, SWT.NONE);
        spacer.setText("");
        spacer.setLayoutData(GridDataFactory.swtDefaults()
                .span(numColumns, 1)
                .create());
    }

    private void createCharacterSection(Composite panel) {
        final Composite outerPanel = new Composite(panel, SWT.NONE);
        outerPanel.setLayout(GridLayoutFactory.swtDefaults()
                .numColumns(2)
                .create());

        Label message = new Label(outerPanel, SWT.NONE);
        message.setLayoutData(GridDataFactory.swtDefaults()
                .align(SWT.BEGINNING, SWT.CENTER)
                .create());
        message.setText("Choose a replacement for OS reserved characters in file names:");

        String symbols = "<, >, :, /, |, " + (Platform.isWindows() ? "\", \\, ?, *" : "&&");
        WidgetUtils.addHelp(outerPanel,
                "Using the following characters in file names is restricted or otherwise discouraged:\n\n" + symbols + "\n\n" +
                        "DataBench replaces these characters in file names to circumvent this restriction.",
                200);

        // Each character takes three columns (its label plus a field spanning two) and each spacer
        // takes two. The row therefore needs 6×3+5×2=28 columns off Windows and 9×3+8×2=43 on
        // Windows, both within the column count, so all pairs share one row of equal-width cells.
        final int columns = Platform.isWindows() ? 84 : 54;
        // Created on panel rather than outerPanel, so it sits on its own row below the message and
        // its help.
        characterPanel = new Composite(panel, SWT.NONE);
        characterPanel.setLayout(GridLayoutFactory.fillDefaults().numColumns(columns).equalWidth(true).create());
        characterPanel.setLayoutData(GridDataFactory.fillDefaults()
                .grab(true, false)
                .align(SWT.FILL, SWT.BEGINNING)
                .create());

        new Label(characterPanel, SWT.NONE).setText("<");
        lessThanField = createCharText(characterPanel);

        addSpacer(characterPanel, 2);
        new Label(characterPanel, SWT.NONE).setText(">");
        greaterThanField = createCharText(characterPanel);

        addSpacer(characterPanel, 2);
        new Label(characterPanel, SWT.NONE).setText(":");
        colonField = createCharText(characterPanel);

        addSpacer(characterPanel, 2);
        new Label(characterPanel, SWT.NONE).setText("/");
        slashField = createCharText(characterPanel);

        addSpacer(characterPanel, 2);
        new Label(characterPanel, SWT.NONE).setText("|");
        pipeField = createCharText(characterPanel);

        if (Platform.isWindows()) {
            addSpacer(characterPanel, 2);
            new Label(characterPanel, SWT.NONE).setText("\"");
            quoteField = createCharText(characterPanel);

            addSpacer(characterPanel, 2);
            new Label(characterPanel, SWT.NONE).setText("\\");
            backslashField = createCharText(characterPanel);

            addSpacer(characterPanel, 2);
            new Label(characterPanel, SWT.NONE).setText("?");
            questionField = createCharText(characterPanel);

            addSpacer(characterPanel, 2);
            new Label(characterPanel, SWT.NONE).setText("*");
            starField = createCharText(characterPanel);
        } else {
            addSpacer(characterPanel, 2);
            // && renders as a single & in an SWT label; getSettings and setSettings key this field
            // under a plain &.
            new Label(characterPanel, SWT.NONE).setText("&&");
            ampersandField = createCharText(characterPanel);
        }
    }

    /**
     * Each field starts as an underscore, accepts at most one character and cancels any text that
     * ReservedChars.containsReserved flags.
     */
    private static Text createCharText(Composite parent) {
        Text t = new Text(parent, SWT.BORDER | SWT.CENTER);
        t.setLayoutData(GridDataFactory.swtDefaults()
                .span(2, 1)
                .align(SWT.FILL, SWT.CENTER).create());
        t.setText("_");
        t.setTextLimit(1);
        t.addVerifyListener(e -> {
            if (ReservedChars.containsReserved(e.text)) {
                e.doit = false;
            } else {
                e.doit = true;
            }
        });
        app.utils.gui.TextInputs.configure(t);
        return t;
    }

    /**
     * Validates current panel, may be called when panel is not initialized.
     */
    public ValidationStatus validate() {
        // validate prefix
        if (prefixField != null && prefixField.getText().isEmpty()) {
            // The prefix is checked first, so an empty prefix is reported even when replacement
            // fields are empty too; off Windows prefixField is null and this check is skipped.
            return ValidationStatus.PREFIX_INCOMPLETE;
        }
        // validate illegal character replacements
        if (characterPanel != null) {
            // The five characters restricted on every platform are checked before the
            // platform-specific ones, and the first empty field found ends validation.
            if (lessThanField.getText().isEmpty()
                    || greaterThanField.getText().isEmpty()
                    || colonField.getText().isEmpty()
                    || slashField.getText().isEmpty()
                    || pipeField.getText().isEmpty()) {
                return ValidationStatus.CHAR_REPLACEMENT_INCOMPLETE;
            }
            // Only the fields created for this platform are read, because the others are null.
            if (Platform.isWindows()) {
                if (quoteField.getText().isEmpty()
                        || backslashField.getText().isEmpty()
                        || questionField.getText().isEmpty()
                        || starField.getText().isEmpty()) {
                    return ValidationStatus.CHAR_REPLACEMENT_INCOMPLETE;
                }
            } else {
                if (ampersandField.getText().isEmpty()) {
                    return ValidationStatus.CHAR_REPLACEMENT_INCOMPLETE;
                }
            }
        }
        return ValidationStatus.COMPLETE;
    }

    /**
     * May be called when panel is not initialized.
     */
    public FileNameOptions getSettings() {
        // Off Windows there is no prefix field, so the prefix is the empty string.
        String prefix = (prefixField == null ? "" : prefixField.getText());
        Map<String, String> map = new HashMap<>();
        // Keys are the literal restricted characters and values are the user's replacements, e.g.
        // < mapped to _ with the default text. The map has six entries off Windows and nine on
        // Windows.
        if (characterPanel != null) {
            map.put("<", lessThanField.getText());
            map.put(">", greaterThanField.getText());
            map.put(":", colonField.getText());
            map.put("/", slashField.getText());
            map.put("|", pipeField.getText());
            if (Platform.isWindows()) {
                map.put("\"", quoteField.getText());
                map.put("\\", backslashField.getText());
                map.put("?", questionField.getText());
                map.put("*", starField.getText());
            } else {
                map.put("&", ampersandField.getText());
            }
        }
        return new FileNameOptions(prefix, map);
    }

    public void setSettings(FileNameOptions options) {
        if (prefixField != null) {
            prefixField.setText(options.getReservedNamePrefix());
        }
        // All ten keys are listed regardless of platform. Fields not created here are null and are
        // skipped, as are keys the options leave unmapped; those fields keep their current text.
        Map<String, Text> map = new HashMap<>();
        map.put("<", lessThanField);
        map.put(">", greaterThanField);
        map.put(":", colonField);
        map.put("/", slashField);
        map.put("|", pipeField);
        map.put("\"", quoteField);
        map.put("\\", backslashField);
        map.put("?", questionField);
        map.put("*", starField);
        map.put("&", ampersandField);
        for (String k : map.keySet()) {
            Text t = map.get(k);
            // The replacement map is untyped, hence the cast; a value that is not a String would
            // throw ClassCastException here.
            String v = (String) options.getReservedCharsReplacement().get(k);
            if (t != null && v != null) {
                t.setText(v);
            }
        }
    }

    public void setVisible(boolean b) {
        panel.setVisible(b);
    }
}
