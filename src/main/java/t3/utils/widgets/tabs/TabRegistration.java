package t3.utils.widgets.tabs;

/**
 * The registration of a tab with its container.
 */
public class TabRegistration {

    private final TabContainer container;

    public TabRegistration(TabContainer container) {
        this.container = container;
    }
}
