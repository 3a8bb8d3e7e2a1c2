/*
 * Adds a read-only notice listing the file-name characters that the operating system restricts. On
 * Windows it also lists the reserved device names. The text is built once, in createContent, which
 * the constructor calls.
 */
package app.utils.export;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import org.eclipse.jface.layout.GridLayoutFactory;

public class ReservedCharactersNotice {

    public ReservedCharactersNotice(Composite parent) {
        // createContent is overridable and runs during construction, before any subclass fields
        // are initialized.
        createContent(parent);
    }

    protected void createContent(Composite panel) {
        Composite group = new Composite(panel, SWT.NONE);
        group.setLayout(GridLayoutFactory.swtDefaults().create());

        Label message = new Label(group, SWT.NONE);
        // In an SWT label a single & marks a mnemonic, so && displays as one ampersand.
        String symbols = "<, >, :, /, |, " + (app.utils.Platform.isWindows() ? "\", \\, ?, *" : "&&");
        String text = "Note that using the characters:\n\n" + symbols + "\n\nin a file name is discouraged or otherwise restricted by the Operating System.\n";
        if (app.utils.Platform.isWindows()) {
            text +=
                    "In addition, the following file names are also discouraged:\n" +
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
                            "\n";
        }
        text += "Please refrain from including them in the name of your file.";
        message.setText(text);
    }
}
