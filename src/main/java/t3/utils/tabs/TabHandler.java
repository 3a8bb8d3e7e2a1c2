package t3.utils.tabs;

/**
 * The main window's handle to a tab it shows.
 */
public interface TabHandler {

    /** The title of the tab's item. */
    String getTitle();

}
