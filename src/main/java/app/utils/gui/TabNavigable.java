package app.utils.gui;

import org.eclipse.swt.custom.CTabFolder;

/** A tab with inner result tabs that keyboard navigation can move through. */
public interface TabNavigable {

    /** The inner folder to navigate, or null when its area is not active. */
    CTabFolder getResultsTabFolder();

}
