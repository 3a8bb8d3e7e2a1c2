/*
 * Builds a two-column area: a column with one radio button per RadioOption, and a wrapping
 * description label beside it. Selecting a button stores the option's value, shows its description
 * and clears the page's error. The option whose value is the very object getDefaultSelection
 * returns starts selected. validatePage fails while selectedValue is null.
 */
package t3.utils.gui.wizard;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.gui.RadioOption;
import t3.utils.naming.ControlNamer;

/**
 * A page with one radio button per option and the description of the selected one beside them.
 */
public abstract class RadioSelectionPage extends BaseWizardPage {

    private final List<RadioOption> options;
    /**
     * Used only to size the description label's width hint.
     */
    private final int optionsPercent;
    /**
     * Horizontal gap in pixels between the button column and the description.
     */
    private final int spacing;
    /**
     * Null until an option is selected; validatePage reports that as an error.
     */
    private Object selectedValue;
    private Label description;

    protected RadioSelectionPage(String title, ControlNamer controlIdentifier, List<RadioOption> options,
                                 int optionsPercent, int spacing) {
        super(title, controlIdentifier);
        this.options = options;
        this.optionsPercent = optionsPercent;
        this.spacing = spacing;
    }

    @Override
    protected void createContent(Composite parent) {
        Composite content = new Composite(parent, SWT.NONE);
        content.setLayout(new GridLayout(2, false));
        ((GridLayout) content.getLayout()).horizontalSpacing = spacing;
        content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        Composite buttons = new Composite(content, SWT.NONE);
        buttons.setLayout(new GridLayout(1, false));
        buttons.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
        description = new Label(content, SWT.WRAP);
        GridData descriptionData = new GridData(SWT.FILL, SWT.TOP, true, false);
        // The hint shrinks as optionsPercent grows: 60 gives 4 * 40 + 100 = 260 pixels, 100 gives
        // 100.
        descriptionData.widthHint = 4 * (100 - optionsPercent) + 100;
        description.setLayoutData(descriptionData);
        Object selection = getDefaultSelection();
        for (RadioOption option : options) {
            Button button = option.buildRadioButton(buttons, e -> {
                // Acts only when the button becomes selected, since a radio group also reports the
                // button being deselected.
                if (((Button) ((SelectionEvent) e).widget).getSelection()) {
                    select(option);
                }
            });
            // Registered under the option's value as text; String.valueOf gives "null" for a null
            // value.
            getControlIdentifier().register(button, String.valueOf(option.getValue()));
            // Compared with ==, so an equal but distinct default object selects nothing.
            if (option.getValue() == selection) {
                button.setSelection(true);
                select(option);
            }
        }
    }

    private void select(RadioOption option) {
        selectedValue = option.getValue();
        description.setText(option.getDescription() == null ? "" : option.getDescription());
        description.getParent().layout();
        // Clears a leftover "Please select an option" error once a choice exists.
        setErrorMessage(null);
    }

    public Object getSelectedValue() {
        return selectedValue;
    }

    protected Object getDefaultSelection() {
        return null;
    }

    @Override
    public String validatePage() {
        return selectedValue == null ? "Please select an option" : "";
    }
}
