package t3.utils.export.importui;

import java.util.Map;

import org.eclipse.swt.custom.CTabItem;

import t3.utils.state.StateContext;
import t3.utils.state.StatefulTab;
import t3.utils.state.TabDescriptor;
import t3.utils.state.TabParameters;
import t3.utils.swt.tabs.TabItemHandle;

/**
 * Saved state of a CollectionImportTab, written on exit and read back to rebuild the tab on start.
 */
public class ImportTabState extends TabDescriptor {

    public static final String TYPE = "CollectionImportTab";

    public ImportTabState() {
    }

    public ImportTabState(Map values) {
        super(values);
    }

    void storeTargetSelector(TargetConnectionSelector selector) {
        set("targetDatabase", selector.getDatabase());
        set("targetCollection", selector.getCollection());
    }

    void restoreTargetSelector(TargetConnectionSelector selector) {
        selector.setDatabase((String) get("targetDatabase"));
        selector.setCollection((String) get("targetCollection"));
    }

    @Override
    public String getType() {
        return TYPE;
    }

    /** Builds the tab in the tab item of the parameters, titled like the tab that was saved. */
    @Override
    public StatefulTab createTab(TabParameters params) {
        CTabItem item = (CTabItem) params.get("tabItem");
        TabItemHandle handle = new TabItemHandle(item);
        String taskName = (String) get("taskName");
        handle.setText((taskName != null ? taskName : ImportTabs.NEW_TAB_TITLE) + (Boolean.TRUE.equals(get("unsavedChanges")) ? "*" : ""));
        StateContext context = new StateContext();
        context.put("parent", params.get("parent"));
        context.put("tabItem", handle);
        CollectionImportTab tab = new CollectionImportTab(this, context);
        ImportTabs.addCloseCheck(item, tab);
        return tab;
    }
}
