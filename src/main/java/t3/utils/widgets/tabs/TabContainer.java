package t3.utils.widgets.tabs;

import org.eclipse.swt.custom.CTabFolder;

/**
 * The tab folder a tab is shown in.
 */
public class TabContainer {

    private final CTabFolder folder;

    public TabContainer(CTabFolder folder) {
        this.folder = folder;
    }
}
