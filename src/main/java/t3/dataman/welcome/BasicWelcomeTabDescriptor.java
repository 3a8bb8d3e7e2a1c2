package t3.dataman.welcome;

import java.util.Map;

import t3.utils.tabs.Tab;
import t3.utils.tabs.TabDescriptor;
import t3.utils.tabs.TabParameters;

/**
 * Describes the basic welcome tab.
 */
public class BasicWelcomeTabDescriptor extends TabDescriptor {

    /**
     * Initializes a new Welcome Tab Descriptor.
     */
    public BasicWelcomeTabDescriptor() {
    }

    /**
     * Initializes a new Welcome Tab Descriptor.
     *
     * @param attributes The descriptor attributes.
     */
    public BasicWelcomeTabDescriptor(Map attributes) {
        super(attributes);
    }


    @Override
    public int getOrder() {
        return 1;
    }

    @Override
    public String getType() {
        // Equals BasicWelcomeTab's TAB_ID, the key passed to TabDescriptors.find when the tab is
        // created.
        return "WelcomeTabBasic";
    }


    /**
     * Create a tab of this tab type.
     *
     * @param parameters The tab parameters.
     * @return The newly-created tab.
     */
    public BasicWelcomeTab createTab(TabParameters parameters) {
        return new BasicWelcomeTab(this, parameters);
    }


    @Override
    public Tab create(TabParameters parameters) {
        // The generic factory method delegates to the typed createTab, so both paths build the tab
        // through the descriptor constructor.
        return createTab(parameters);
    }

}
