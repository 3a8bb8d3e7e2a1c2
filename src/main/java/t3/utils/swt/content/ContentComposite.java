package t3.utils.swt.content;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

import t3.utils.tabs.Tab;
import t3.utils.tabs.TabDescriptor;

/**
 * Base of the content of a main-window tab. Work registered with {@link #runAfterCreate(Runnable)}
 * runs when the tab is initialized.
 */
public abstract class ContentComposite extends Composite implements Tab {

    private final List<Runnable> afterCreate = new ArrayList<>();

    protected ContentComposite(final Composite parent, final int style) {
        super(parent, style);
    }

    @Override
    public void initialize() {
        for (final Runnable runnable : afterCreate) {
            runnable.run();
        }
        afterCreate.clear();
    }

    protected void runAfterCreate(final Runnable runnable) {
        afterCreate.add(runnable);
    }

    /**
     * Marks the content as loaded; may be called from any thread. Nothing in the window waits for it.
     */
    protected void markLoaded() {
    }

    public abstract String getTabId();

    public abstract TabDescriptor createDescriptor();

}
