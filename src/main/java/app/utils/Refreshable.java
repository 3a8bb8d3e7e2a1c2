package app.utils;

/** A tab whose content the window's Refresh action runs again. */
public interface Refreshable {

    void refresh();

}
