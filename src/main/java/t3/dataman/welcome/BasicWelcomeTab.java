package t3.dataman.welcome;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import t3.utils.tabs.Tab;
import t3.utils.tabs.TabDescriptor;
import t3.utils.tabs.TabDescriptors;
import t3.utils.tabs.TabParameters;

/**
 * Defines the basic welcome page.
 */
public final class BasicWelcomeTab extends WelcomeTabBase {

    /** Member variable containing the message label */
    final Label messageLabel;

    // descriptor
    private static final String TAB_ID = "WelcomeTabBasic";


    /**
     * Creates the basic welcome tab.
     *
     * @param parent The {@code Composite} in which the tab will be created
     *
     * @return The resulting tab.
     */
    public static BasicWelcomeTab createTab(Composite parent) {
        // The descriptor registered under TAB_ID is tried first. The "parent" key must match what
        // the descriptor constructor reads.
        TabDescriptor descriptor = TabDescriptors.INSTANCE.find(TAB_ID);
        TabParameters parameters = new TabParameters("parent", parent);

        BasicWelcomeTab tab = (BasicWelcomeTab) Tab.create(BasicWelcomeTab.class, descriptor, parameters);

        // If the descriptor path yields no tab, the tab is built directly and must then be
        // initialized explicitly.
        if (tab == null) {
            tab = new BasicWelcomeTab(parent);
            tab.initialize();
        }

        return tab;
    }


    /**
     * Initializes the tab with the specified {@code Composite} parent.
     *
     * @param parent The parent in which the tab will be created
     */
    private BasicWelcomeTab(Composite parent) {
        super(parent, SWT.NONE);
        this.setLayout(GridLayoutFactory.swtDefaults().numColumns(1).equalWidth(false).create());

        // Empty labels above and below grab all spare vertical space, keeping the message centred
        // in the tab.
        Label aboveLabel = new Label(this, SWT.NONE);
        aboveLabel.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, true).create());

        messageLabel = new Label(this, SWT.CENTER);
        messageLabel.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(true, false).create());
        messageLabel.setText("Click on the \"Connect\" icon to connect to a database server");

        Label belowLabel = new Label(this, SWT.NONE);
        belowLabel.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, true).create());
    }

    /**
     * Initializes this tab type with the specified tab descriptor and parameters.
     *
     * @param descriptor The descriptor in charge of producing the tab
     * @param parameters The tab parameters
     */
    BasicWelcomeTab(BasicWelcomeTabDescriptor descriptor, TabParameters parameters) {
        // Expects the "parent" parameter to hold a Composite; any other type fails the cast.
        this((Composite) parameters.get("parent"));
    }


    @Override
    public String getTabId() {
        return TAB_ID;
    }


    @Override
    public final TabDescriptor createDescriptor() {
        return new BasicWelcomeTabDescriptor();
    }

}
