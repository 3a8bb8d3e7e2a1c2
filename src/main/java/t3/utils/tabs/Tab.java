package t3.utils.tabs;

/**
 * A tab of the main window that a {@link TabDescriptor} can build.
 */
public interface Tab {

    /**
     * Finishes the creation of the tab once it has been built.
     */
    void initialize();

    /**
     * Builds a tab through its descriptor and initializes it.
     *
     * @return The tab, or null when there is no descriptor.
     */
    static Tab create(final Class<? extends Tab> type, final TabDescriptor descriptor, final TabParameters parameters) {
        if (descriptor == null) {
            return null;
        }
        final Tab tab = type.cast(descriptor.create(parameters));
        tab.initialize();
        return tab;
    }

}
