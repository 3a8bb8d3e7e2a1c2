package app.utils;

import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.ErrorDialogs;

/**
 * The licence gate. This edition holds no licence, so every licensed feature is refused with a
 * message.
 */
public final class FeatureAccess {

    private FeatureAccess() {
    }

    public static boolean isAllowed(Shell shell, Feature feature) {
        ErrorDialogs.openInformation(shell, "Feature not licensed",
                feature.displayName + " is not licensed in this edition.");
        return false;
    }
}
