/*
 * Intercepts navigation in the welcome page's browser. Links with the action prefix are cancelled
 * and either hide the page or go to the tab's handleAction, http and https links are cancelled and
 * handed to the desktop, and any other location loads as usual. Hiding saves the setting first,
 * then later swaps the tab's content for the basic welcome tab.
 */
package t3.dataman.welcome;

import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;

import t3.utils.settings.AppSettings;

/**
 * Turns the welcome page's action links ("action:new", "action:clear", "action:&lt;connection id&gt;")
 * into tab actions, and opens web links outside the program. "action:hide" turns the page off and
 * puts the basic welcome tab in its place.
 */
class WelcomeLocationListener extends LocationAdapter {
    static final String ACTION_PREFIX = "action:";

    final WelcomeWebTab tab;

    WelcomeLocationListener(WelcomeWebTab tab) {
        this.tab = tab;
    }

    @Override
    public void changing(LocationEvent event) {
        String location = event.location;
        if (location.startsWith(ACTION_PREFIX)) {
            // Cancelling stops the browser from loading the action URL itself; "action:new", for
            // example, passes "new" to the tab.
            event.doit = false;
            String action = location.substring(ACTION_PREFIX.length());
            if (action.equals("hide")) {
                hide();
            } else {
                tab.handleAction(action);
            }
        } else if (location.startsWith("http:") || location.startsWith("https:")) {
            event.doit = false;
            // The welcome page stays where it is while the link opens in the desktop's handler.
            Program.launch(location);
        }
    }

    private void hide() {
        AppSettings.getInstance().setShowWelcomePage(false);
        AppSettings.getInstance().save();
        // Deferred so that the tab is disposed only after this location-changing callback of its
        // own browser has returned.
        tab.getDisplay().asyncExec(() -> {
            Composite parent = tab.getParent();
            if (parent instanceof CTabFolder) {
                for (CTabItem item : ((CTabFolder) parent).getItems()) {
                    if (item.getControl() == tab) {
                        item.setControl(BasicWelcomeTab.createTab(parent));
                    }
                }
            }
            // The web tab is disposed even when no tab item held it.
            tab.dispose();
        });
    }
}
