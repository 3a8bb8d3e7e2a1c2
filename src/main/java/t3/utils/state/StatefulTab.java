package t3.utils.state;

/**
 * A tab whose state is saved on exit and restored on start.
 */
public interface StatefulTab
{
    /**
     * @return The state to save, or null when the tab is not restored.
     */
    TabDescriptor getState();

    void initialize();
}
