package t3.utils.swt.tabs;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import org.eclipse.swt.custom.CTabItem;

/**
 * The tab item that shows a tab; holders that keep the handle are told when another handle
 * replaces it.
 */
public class TabItemHandle {

    private final CTabItem item;
    final List<BiConsumer<TabItemHandle, TabItemHandle>> replaceListeners = new ArrayList<>();

    public TabItemHandle(CTabItem item) {
        this.item = item;
    }

    public boolean isDisposed() {
        return item.isDisposed();
    }

    public String getText() {
        return item.getText();
    }

    public void setText(String text) {
        item.setText(text);
    }

    public void addReplaceListener(BiConsumer<TabItemHandle, TabItemHandle> listener) {
        replaceListeners.add(listener);
    }
}
