package t3.utils.gui.dialogs.settings;

import org.eclipse.swt.widgets.Composite;

/**
 * One page of the Preferences dialog: createContent, then loadSettings; saveSettings when the
 * user presses OK.
 */
public interface SettingsPage {

    Composite createContent(Composite parent);

    void loadSettings();

    /** @return null when saved, else what keeps the dialog open. */
    SaveResult saveSettings();
}
