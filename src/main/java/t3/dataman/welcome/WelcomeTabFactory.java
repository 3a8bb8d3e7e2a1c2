package t3.dataman.welcome;

import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import t3.utils.settings.AppSettings;

/**
 * Factory class used to create the ideal welcome tab for the user.
 */
public class WelcomeTabFactory {

    /**
     * Is set to true whenever an error occurred.
     */
    private static boolean welcomeFailed = false;


    /**
     * Creates an ideal welcome tab.
     *
     * @param parent The parent composite.
     *
     * @return The created tab.
     */
    public static WelcomeTabBase create(Composite parent) {
        // Once any creation has failed, welcomeFailed stays set for the rest of the process and
        // every later call gets the basic tab.
        if (welcomeFailed || !AppSettings.getInstance().isWelcomeEnabled()) {
            return BasicWelcomeTab.createTab(parent);
        }

        // Throwable is caught so that an SWTError from browser creation also falls back to the
        // basic tab.
        try {
            return WelcomeWebTab.createTab(parent);
        } catch (Throwable e) {
            welcomeFailed = true;
            Logger.error(e, "Unable to create welcome tab.");
            return BasicWelcomeTab.createTab(parent);
        }
    }

}
