/*
 * Creates collection import tabs in the main window's tab folder: a blank one targeting a
 * connection, or one rebuilt from a saved task chosen in a small list dialog. A task already shown
 * in a live control is brought to the front instead of being opened twice. Every tab goes through
 * show, or, when rebuilt from saved state, through ImportTabState, which calls addCloseCheck too.
 * That way closing the tab asks the tab whether it may close, and disposing the item cleans up the
 * listener and the tab.
 */
package t3.utils.export.importui;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

import t3.dataman.app.TaskRegistry;
import t3.dataman.ui.AppWindow;
import t3.tasks.ConfiguredTask;
import t3.utils.connman.Connection;
import t3.utils.connman.ServerConnection;
import t3.utils.gui.dialogs.ErrorDialogs;
import t3.utils.swt.SwtUtils;
import t3.utils.swt.tabs.TabItemHandle;
import t3.utils.widgets.tabs.AppTabItem;

/**
 * Opens collection import tabs in the main window: a new one, or one for a saved task.
 */
public final class ImportTabs {

    /**
     * Also the fallback title that ImportTabState uses when a saved tab has no task name.
     */
    static final String NEW_TAB_TITLE = "Collection Import";

    private ImportTabs() {
    }

    /** A new import tab whose target is the given connection, database and collection (each may be null). */
    public static void openNew(ServerConnection connection, String database, String collection) {
        // SWT.CLOSE gives the item its own close button, which is what addCloseCheck intercepts.
        CTabFolder folder = AppWindow.getInstance().getTabFolder();
        AppTabItem item = new AppTabItem(folder, SWT.CLOSE);
        item.setText(NEW_TAB_TITLE);
        show(item, CollectionImportTab.createFromConnection(folder, new TabItemHandle(item), (Connection) connection, database, collection));
    }

    /** Lets the user pick a saved import task and shows it: its open tab, or a new one. */
    public static void openSavedTask() {
        Shell shell = AppWindow.getInstance().getShell();
        // With no saved names the picker never opens, so names.get(0) below always has an entry.
        java.util.List<String> names = TaskRegistry.getInstance().getTaskNames();
        if (names.isEmpty()) {
            ErrorDialogs.openInformation(shell, "Import Tasks", "There are no saved import tasks.");
            return;
        }
        // A one-element array lets the anonymous dialog hand the choice back, since captured
        // locals must be effectively final.
        String[] chosen = new String[1];
        Dialog dialog = new Dialog(shell) {
            @Override
            protected void configureShell(Shell newShell) {
                super.configureShell(newShell);
                newShell.setText("Open Import Task");
            }

            @Override
            protected Control createDialogArea(Composite parent) {
                Composite area = (Composite) super.createDialogArea(parent);
                List list = new List(area, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
                GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
                data.heightHint = 150;
                data.widthHint = 300;
                list.setLayoutData(data);
                names.forEach(list::add);
                list.select(0);
                // Pre-selecting the first name means OK without any click opens that task.
                chosen[0] = names.get(0);
                list.addListener(SWT.Selection, e -> chosen[0] = list.getItem(list.getSelectionIndex()));
                // A double-click or Enter on a name confirms the dialog just like OK.
                list.addListener(SWT.DefaultSelection, e -> okPressed());
                return area;
            }
        };
        if (dialog.open() == Window.OK) openTask(chosen[0]);
    }

    static void openTask(String name) {
        // A disposed owner is treated like no owner, and a new tab is built.
        Object owner = TaskRegistry.getInstance().findOwner(name);
        if (owner instanceof Control && !((Control) owner).isDisposed()) {
            SwtUtils.bringToFront((Control) owner);
            return;
        }
        ConfiguredTask task = TaskRegistry.getInstance().getTask(name);
        CTabFolder folder = AppWindow.getInstance().getTabFolder();
        AppTabItem item = new AppTabItem(folder, SWT.CLOSE);
        item.setText(name);
        // The tab is registered as the task's owner, so a later openTask of the same name finds it
        // and brings it forward.
        CollectionImportTab tab = CollectionImportTab.createFromTask(folder, new TabItemHandle(item), name, task.getConfig());
        TaskRegistry.getInstance().register(tab, task);
        show(item, tab);
    }

    private static void show(CTabItem item, CollectionImportTab tab) {
        // Order: attach the control, install the close check, then select the item so it becomes
        // visible.
        item.setControl(tab);
        addCloseCheck(item, tab);
        item.getParent().setSelection(item);
    }

    /** Closing the tab item asks the tab first, and disposes it. */
    static void addCloseCheck(CTabItem item, CollectionImportTab tab) {
        // The close listener is on the whole folder, so it checks event.item and only vetoes this
        // item's close, by setting doit to false when canClose refuses.
        CTabFolder folder = item.getParent();
        CTabFolder2Adapter closeCheck = new CTabFolder2Adapter() {
            @Override
            public void close(CTabFolderEvent event) {
                if (event.item == item) event.doit = tab.canClose();
            }
        };
        folder.addCTabFolder2Listener(closeCheck);
        // Removing the folder listener on dispose keeps closed tabs from leaving listeners behind,
        // and the tab composite is disposed with its item.
        item.addDisposeListener(e -> {
            folder.removeCTabFolder2Listener(closeCheck);
            tab.dispose();
        });
    }
}
