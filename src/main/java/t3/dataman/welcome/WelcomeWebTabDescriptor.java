/*
 * Gives the tab framework the web welcome tab's type key and order, and builds a WelcomeWebTab
 * bound to this descriptor from the given parameters.
 */
package t3.dataman.welcome;

import java.util.Map;

import t3.utils.tabs.Tab;
import t3.utils.tabs.TabDescriptor;
import t3.utils.tabs.TabParameters;

/**
 * Describes the web welcome tab.
 */
public class WelcomeWebTabDescriptor extends TabDescriptor {

    public WelcomeWebTabDescriptor() {
    }

    /**
     * Passes the attribute map on to the base descriptor.
     */
    public WelcomeWebTabDescriptor(Map attributes) {
        super(attributes);
    }

    @Override
    public int getOrder() {
        return 1;
    }

    @Override
    public String getType() {
        return "WelcomeTabWeb";
    }

    @Override
    public Tab create(TabParameters parameters) {
        return new WelcomeWebTab(this, parameters);
    }
}
