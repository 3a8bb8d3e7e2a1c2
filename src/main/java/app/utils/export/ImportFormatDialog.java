/*
 * Shows a dialog that lists import formats as radio buttons beside a wrapping label describing the
 * chosen one. createDialogArea builds one button per option, each wired to an ImportFormatListener
 * that calls setSelectedFormat, and preselects the first option. setSelectedFormat stores the
 * format and refreshes the description. getSelectedFormat returns the last selection to the caller
 * once the dialog has been used.
 */
package app.utils.export;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.BaseDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;

public class ImportFormatDialog extends BaseDialog {

    /**
     * A copy of the caller's collection, so later changes to that collection do not alter the
     * buttons; it is held raw and cast to ImportFormat where it is used.
     */
    private final List options;
    private ImportFormat selectedFormat = null;
    private Label descriptionLabel;

    public ImportFormatDialog(Shell parentShell, Collection options) {
        super(parentShell);
        this.options = new ArrayList<>(options);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        parent.setLayout(GridLayoutFactory.fillDefaults().numColumns(1).equalWidth(false).create());

        final Composite comp = new Composite(parent, SWT.NONE);
        comp.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).hint(600, 400).minSize(800, 400).create());
        comp.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false).spacing(20, 20).create());

        Label query = new Label(comp, SWT.NONE);
        query.setLayoutData(GridDataFactory.fillDefaults()
                .align(SWT.FILL, SWT.FILL)
                .span(2, 1)
                .create());
        query.setText("Please choose your import format:");

        new Label(comp, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(GridDataFactory.fillDefaults()
                .align(SWT.FILL, SWT.FILL)
                .span(2, 1)
                .create());

        // The left cell of the two-column row holds the radio buttons; the description label to
        // its right grabs the spare space.
        final Composite formatsComp = new Composite(comp, SWT.NONE);
        formatsComp.setLayout(GridLayoutFactory.fillDefaults().numColumns(1).margins(0, 0).extendedMargins(0, 0, 0, 0).create());
        formatsComp.setLayoutData(GridDataFactory.fillDefaults()
                .align(SWT.FILL, SWT.FILL)
                .create());

        descriptionLabel = new Label(comp, SWT.WRAP);
        descriptionLabel.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());

        Button firstButton = null;
        for (ImportFormat option : (List<ImportFormat>) this.options) {
            Button radioB = new Button(formatsComp, SWT.RADIO);
            radioB.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).create());
            radioB.setText(option.getDescriptionTitle());
            radioB.addSelectionListener(new ImportFormatListener(this, option));

            if (firstButton == null) {
                firstButton = radioB;
            }
        }

        // The options must not be empty, because the first button and the first option are used
        // without a check. Setting a selection programmatically fires no SWT selection event, so
        // the first format is recorded explicitly.
        firstButton.setSelection(true);
        setSelectedFormat((ImportFormat) options.get(0));

        return comp;
    }

    /**
     * Writes to descriptionLabel, so it can only be used after createDialogArea has run.
     */
    final void setSelectedFormat(ImportFormat selection) {
        selectedFormat = selection;
        descriptionLabel.setText(selection.getDescriptionExtra());
    }


    /**
     * Null until the dialog area has been created.
     */
    public ImportFormat getSelectedFormat() {
        return selectedFormat;
    }
}
