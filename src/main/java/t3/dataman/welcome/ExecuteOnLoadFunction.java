package t3.dataman.welcome;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

/**
 * Browser function called by the welcome page once it has loaded; pushes all current content to the page.
 */
class ExecuteOnLoadFunction extends BrowserFunction {
    final WelcomeWebTab tab;


    ExecuteOnLoadFunction(WelcomeWebTab tab, Browser browser, String name) {
        super(browser, name);
        this.tab = tab;
    }


    @Override
    public Object function(Object[] arguments) {
        // All three sections go to the page in one script evaluated asynchronously. The page's
        // call itself receives null.
        StringBuilder builder = new StringBuilder();
        tab.appendRecentConnections(builder);
        tab.appendBlogPosts(builder);
        tab.appendHeaderState(builder);
        tab.evaluateScript(builder.toString());
        return null;
    }
}
