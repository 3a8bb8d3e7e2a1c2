package t3.dataman.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import app.utils.TreeNodeDropListener;
import app.utils.export.ExportScope;
import app.utils.export.ExportWizard;
import app.utils.gui.FindBarHost;
import app.utils.gui.HoverPopup;
import app.utils.gui.Resettable;
import app.utils.gui.RotatedLabel;

import t3.comparison.ui.ComparisonPanel;
import t3.dataman.aggregation.AggregationComposite;
import t3.dataman.aggregation.AggregationState;
import t3.dataman.privileges.PrivilegeView;
import t3.dataman.welcome.BasicWelcomeTabDescriptor;
import t3.dataman.welcome.WelcomeTabBase;
import t3.dataman.welcome.WelcomeTabFactory;
import t3.dataman.welcome.WelcomeWebTabDescriptor;
import t3.utils.connectiontree.CollectionNode;
import t3.utils.connectiontree.ConnectionNode;
import t3.utils.connectiontree.ConnectionTreeContentProvider;
import t3.utils.connectiontree.ConnectionTreeLabelProvider;
import t3.utils.connectiontree.DatabaseNode;
import t3.utils.connectiontree.TreeNode;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ConnectionsChangedEvent;
import t3.utils.connman.ServerConnection;
import t3.utils.connman.ViewDefinition;
import t3.utils.connman.ViewNode;
import t3.utils.connman.handles.ConnectionHandle;
import t3.utils.docsview.Exportable;
import t3.utils.document.DiffState;
import t3.utils.export.importui.FileImportDialog;
import t3.utils.export.importui.ImportTabState;
import t3.utils.export.importui.ImportTabs;
import t3.utils.export.sql.ExportPanel;
import t3.utils.export.task.ImportRunner;
import t3.utils.export.task.ImportTaskConfig;
import t3.utils.gui.dialogs.ErrorDialogs;
import t3.utils.gui.dialogs.settings.PreferencesDialog;
import t3.utils.jobs.Services;
import t3.utils.querybar.Bookmark;
import t3.utils.state.StateRestorer;
import t3.utils.state.StateStore;
import t3.utils.state.StatefulTab;
import t3.utils.state.TabDescriptor;
import t3.utils.state.TabParameters;
import t3.utils.tabs.TabDescriptors;
import t3.utils.tasks.TaskManager;
import t3.utils.tools.RestoreDialog;
import t3.utils.widgets.editor.EditorArea;
import t3.utils.widgets.editor.EditorTabItem;
import t3.utils.widgets.tabs.AppTabItem;

/**
 * The main window of the program: a toolbar, the connection tree on the left and the tab area on
 * the right. There is one window, reached through {@link #getInstance()}.
 */
public final class AppWindow {

    private static AppWindow instance;

    final Shell shell;

    /** Images owned by the window, disposed with the shell. */
    final List<Image> images = new ArrayList<>();

    /** Documents loaded through the window. */
    final List<Object> documents = new ArrayList<>();

    final ToolBar toolBar;

    ToolItem connectToolItem;

    Menu fileMenu;

    Menu editMenu;

    Menu toolsMenu;

    /** The left side of the window, holding the connection tree. */
    final Composite treeArea;

    final CTabFolder tabFolder;

    /** Saved, recent and open connections; also reached as getConnections()/getConnectionService(). */
    final ConnectionManager connectionController = ConnectionManager.getInstance();

    /** The connection tree in treeArea: one root per open connection. */
    TreeViewer treeViewer;

    final List<ConnectionNode> connectionNodes = new ArrayList<>();

    ToolItem openToolItem;

    ToolItem refreshToolItem;

    /** The hover popup of the connection tree's caption, with its Refresh link. */
    HoverPopup headerPopup;

    /** How many documents load() reads from a collection ("Load Documents..." changes it). */
    int documentCount = 50;


    public static AppWindow getInstance() {
        return instance;
    }


    private AppWindow(final Display display) {
        instance = this;
        shell = new Shell(display);
        DiffState.initColours(display);
        display.addFilter(SWT.Traverse, this::navigateTabs);
        shell.setText("DocuDesk");
        shell.setLayout(new GridLayout(1, false));
        shell.addDisposeListener(new ImageDisposeListener(this));
        createMenus();

        toolBar = new ToolBar(shell, SWT.FLAT | SWT.RIGHT);
        connectToolItem = new ToolItem(toolBar, SWT.DROP_DOWN);
        connectToolItem.setText("Connect");
        connectToolItem.addSelectionListener(new RecentConnectionsListener(this, toolBar));
        connectionController.setShell(shell);
        openToolItem = new ToolItem(toolBar, SWT.PUSH);
        openToolItem.setText("Open");
        openToolItem.addSelectionListener(new WindowSelectionLoadListener(this));
        refreshToolItem = new ToolItem(toolBar, SWT.PUSH);
        refreshToolItem.setText("Refresh");
        refreshToolItem.addSelectionListener(new WindowSelectionReloadListener(this));

        final SashForm sash = new SashForm(shell, SWT.HORIZONTAL);
        sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        treeArea = new Composite(sash, SWT.NONE);
        treeArea.setLayout(new FillLayout());
        createTree();
        tabFolder = new CTabFolder(sash, SWT.BORDER);
        sash.setWeights(1, 3);

        TabDescriptors.INSTANCE.register(new BasicWelcomeTabDescriptor());
        TabDescriptors.INSTANCE.register(new WelcomeWebTabDescriptor());
    }


    private void createMenus() {
        final Menu bar = new Menu(shell, SWT.BAR);
        shell.setMenuBar(bar);
        fileMenu = createMenu(bar, "&File");
        editMenu = createMenu(bar, "&Edit");
        toolsMenu = createMenu(bar, "&Tools");

        // actions
        addMenuItem(editMenu, "&Preferences...", () -> new PreferencesDialog(shell).open());
        addMenuItem(fileMenu, "&Export...", () -> ExportWizard.exportFromTree(shell,
                getSelectedConnection(), getSelectedDatabase(), getSelectedCollection(), getTaskManager()));
        addMenuItem(fileMenu, "Export as &SQL...", () -> ExportPanel.openSqlTab(shell, tabFolder,
                getSelectedConnection(), getSelectedDatabase(), getSelectedCollection()));
        addMenuItem(fileMenu, "Export as &CSV (sampled)...", () -> ExportPanel.openCsvTab(shell, tabFolder,
                getSelectedConnection(), getSelectedDatabase(), getSelectedCollection()));
        addMenuItem(fileMenu, "Export &Results...", this::exportResults);
        addMenuItem(toolsMenu, "&Aggregate...", () -> openAggregationEditor(false));
        addMenuItem(toolsMenu, "Add &View...", () -> openAggregationEditor(true));
        addMenuItem(toolsMenu, "&Restore Dump Folder...", () -> RestoreDialog.open(shell,
                getSelectedConnection(), getTaskManager()));
        addMenuItem(toolsMenu, "&Users...", () -> PrivilegeView.open());
        addMenuItem(toolsMenu, "&Data Compare", () -> ComparisonPanel.open());
        addMenuItem(fileMenu, "&Import from File...", () -> importFile(false));
        addMenuItem(fileMenu, "Import from C&lipboard...", () -> importFile(true));
        addMenuItem(fileMenu, "Import from &Collection...", () -> ImportTabs.openNew(
                getSelectedConnection(), getSelectedDatabase(), getSelectedCollection()));
        addMenuItem(fileMenu, "Import &Tasks...", () -> ImportTabs.openSavedTask());
        addMenuItem(editMenu, "&Find\tCtrl+F", () -> findInTab(0));
        addMenuItem(editMenu, "Find &Next\tCtrl+G", () -> findInTab(SWT.DOWN));
        addMenuItem(editMenu, "Find &Previous\tShift+Ctrl+G", () -> findInTab(SWT.UP));

        addMenuItem(fileMenu, "E&xit", () -> shell.close());
    }


    private static Menu createMenu(final Menu bar, final String text) {
        final MenuItem item = new MenuItem(bar, SWT.CASCADE);
        item.setText(text);
        final Menu menu = new Menu(item);
        item.setMenu(menu);
        return menu;
    }


    /**
     * Adds a push item that runs the action to a menu of the window.
     */
    MenuItem addMenuItem(final Menu menu, final String text, final Runnable action) {
        final MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText(text);
        item.addListener(SWT.Selection, e -> action.run());
        return item;
    }


    /**
     * Ctrl+PageDown / Ctrl+PageUp in a tab that has inner tabs (a Resettable): isDirty / isValid move between its
     * inner tabs and return true when they did; otherwise the tab is reset and the main folder switches tabs.
     */
    void navigateTabs(final Event event) {
        final CTabItem item = tabFolder.getSelection();
        if ((event.detail == SWT.TRAVERSE_PAGE_NEXT || event.detail == SWT.TRAVERSE_PAGE_PREVIOUS) && item != null
                && item.getControl() instanceof Resettable) {
            final Resettable tab = (Resettable) item.getControl();
            if (event.detail == SWT.TRAVERSE_PAGE_NEXT ? tab.isDirty() : tab.isValid()) {
                event.doit = false;
                event.detail = SWT.TRAVERSE_NONE;
            } else {
                tab.reset();
            }
        }
    }


    public Shell getShell() {
        return shell;
    }


    public CTabFolder getTabFolder() {
        return tabFolder;
    }


    /**
     * Shows a control of the tab area in a new closable tab and selects it.
     */
    public CTabItem addTab(final String title, final Control control) {
        final CTabItem item = new CTabItem(tabFolder, SWT.CLOSE);
        item.setText(title);
        item.setControl(control);
        tabFolder.setSelection(item);
        return item;
    }


    /**
     * Opens the selected collection: reads its first documentCount documents into documents and
     * opens it; a view is opened as a view; a server or database node opens or closes.
     */
    void load() {
        final TreeNode node = getSelectedNode();
        if (node instanceof CollectionNode) {
            final String database = ((CollectionNode) node).getDatabase().getDatabaseName();
            documents.clear();
            documents.addAll(node.getConnection().getDB(database).getCollection(node.getName()).find().limit(documentCount).toArray());
            openCollection(node.getConnection(), database, node.getName());
        } else if (node instanceof ViewNode) {
            openView(node.getConnection(), ((ViewNode) node).database, (ViewNode) node);
        } else if (node != null) {
            treeViewer.setExpandedState(node, !treeViewer.getExpandedState(node));
        }
    }


    /**
     * Reloads the connection tree: the selected node (or every connection when none is selected)
     * reads its databases, collections and views again.
     */
    void reload() {
        final TreeNode node = getSelectedNode();
        final List<TreeNode> nodes = new ArrayList<>();
        if (node != null) {
            nodes.add(node);
        } else {
            nodes.addAll(connectionNodes);
        }
        for (final TreeNode n : nodes) {
            n.refresh();
            treeViewer.refresh(n);
        }
    }


    /**
     * Follows a change of the selection in the connection tree: the selected connection becomes
     * the controller's, and the toolbar offers Open for a collection or view and Refresh for any
     * node.
     */
    void handleSelection() {
        final TreeNode node = getSelectedNode();
        connectionController.setSelectedConnection(node == null ? null : node.getConnection());
        openToolItem.setEnabled(node instanceof CollectionNode || node instanceof ViewNode);
        refreshToolItem.setEnabled(!connectionNodes.isEmpty());
    }


    /**
     * Follows a mouse press in the connection tree: a press on empty space clears the selection.
     */
    void handleMouseDown() {
        final Tree tree = treeViewer.getTree();
        if (tree.getItem(tree.toControl(tree.getDisplay().getCursorLocation())) == null) {
            tree.deselectAll();
            handleSelection();
        }
    }


    /**
     * Shows a collection's documents in a documents tab that reads documentCount at a time.
     */
    void openCollection(final ServerConnection connection, final String database, final String collection) {
        final AppTabItem item = new AppTabItem(tabFolder, SWT.CLOSE);
        openDocumentsTab(item, new TabBase(tabFolder, this, connection, item, database, collection));
    }


    /**
     * Opens a view's documents in a read-only view tab that reads documentCount at a time.
     */
    void openView(final ServerConnection connection, final String database, final ViewNode view) {
        final AppTabItem item = new AppTabItem(tabFolder, SWT.CLOSE);
        openDocumentsTab(item, new ViewTab(tabFolder, this, connection, item, database, view));
    }


    private void openDocumentsTab(final AppTabItem item, final TabBase tab) {
        tab.getQueryPanel().setQueryFields(new Bookmark(null, "", "", "", "0", String.valueOf(documentCount)));
        item.setControl(tab);
        tab.initialize();
        tabFolder.setSelection(item);
    }


    /**
     * Opens the find bar of the selected documents tab (direction 0), or finds the next (SWT.DOWN)
     * or previous (SWT.UP) match there.
     */
    void findInTab(final int direction) {
        final CTabItem item = tabFolder.getSelection();
        if (item != null && item.getControl() instanceof TabBase) {
            final FindBarHost host = ((TabBase) item.getControl()).getDocsView();
            if (direction == 0 || !host.isBarShown()) {
                host.setOpen(true, false);
            } else if (direction == SWT.DOWN) {
                host.findNext();
            } else {
                host.findPrevious();
            }
        }
    }


    /**
     * Opens a view's definition in the view editor.
     */
    void editView(final ServerConnection connection, final String database, final ViewNode view) {
        final DBObject info = connection.getDB(database).command(
                new BasicDBObject("listCollections", 1).append("filter", new BasicDBObject("name", view.name)));
        final DBObject options = (DBObject) ((DBObject) ((List) ((DBObject) info.get("cursor")).get("firstBatch")).get(0)).get("options");
        final ViewDefinition definition = new ViewDefinition();
        definition.name = view.name;
        definition.viewOn = (String) options.get("viewOn");
        definition.pipeline = (BasicDBList) options.get("pipeline");
        final EditorTabItem item = EditorArea.forShell(shell).openTab("View: " + view.name);
        openEditor(item, AggregationComposite.createFromViewShown(tabFolder, SWT.NONE, connection, database, definition, this));
    }


    /**
     * Opens the aggregation editor on the collection selected in the tree (a view opens in the view
     * editor); with creatingView, the editor makes a new view on the collection or view.
     */
    void openAggregationEditor(final boolean creatingView) {
        final ServerConnection connection = getSelectedConnection();
        final String database = getSelectedDatabase();
        final String collection = getSelectedCollection();
        if (connection == null || database == null || collection == null) {
            ErrorDialogs.openInformation(shell, "Aggregate", "Select a collection or view in the connection tree first.");
            return;
        }
        if (getSelectedNode() instanceof ViewNode && !creatingView) {
            editView(connection, database, (ViewNode) getSelectedNode());
            return;
        }
        final EditorTabItem item = EditorArea.forShell(shell).openTab((creatingView ? "New View: " : "Aggregation: ") + collection);
        openEditor(item, AggregationComposite.createInitialized(tabFolder, SWT.NONE, connection, database, collection, creatingView, this));
    }


    /** Shows an aggregation editor in its tab; closing the tab asks the editor first. */
    private void openEditor(final CTabItem item, final AggregationComposite editor) {
        item.setControl(editor);
        editor.setTabItem(item);
        askBeforeClose(item, editor);
        tabFolder.setSelection(item);
    }


    /** Closing the editor's tab asks the editor first. */
    private void askBeforeClose(final CTabItem item, final AggregationComposite editor) {
        final CTabFolder2Adapter closeCheck = new CTabFolder2Adapter() {
            @Override
            public void close(final CTabFolderEvent event) {
                if (event.item == item) {
                    event.doit = editor.canClose();
                }
            }
        };
        tabFolder.addCTabFolder2Listener(closeCheck);
        item.addDisposeListener(e -> tabFolder.removeCTabFolder2Listener(closeCheck));
    }


    /** After the aggregation editor created a view: the tree shows it and the view opens. */
    public void openCreatedView(final EditorArea area, final ServerConnection connection, final String database,
            final ViewDefinition view) {
        for (final ConnectionNode node : connectionNodes) {
            node.refresh();
            treeViewer.refresh(node);
        }
        openView(connection, database, connection.findViewNode(database, view.name));
    }


    /** After the aggregation editor updated a view: it opens again with its new pipeline; close also closes the editor. */
    public void openUpdatedView(final EditorArea area, final ServerConnection connection, final String database,
            final ViewDefinition view, final boolean close) {
        if (close && area.getFolder().getSelection() != null) {
            area.getFolder().getSelection().dispose();
        }
        openCreatedView(area, connection, database, view);
    }


    /** Whether an aggregation editor may close: asked when its script has unsaved changes. */
    public boolean confirmClose(final AggregationComposite editor) {
        return !editor.needsSave()
                || ErrorDialogs.openQuestion(shell, "Close", "The aggregate query has unsaved changes.\n\nClose it anyway?");
    }


    /** Exports the results the selected tab shows (an aggregation editor's selected result tab). */
    void exportResults() {
        final CTabItem item = tabFolder.getSelection();
        if (item != null && item.getControl() instanceof Exportable
                && ((Exportable) item.getControl()).canExport()) {
            ((Exportable) item.getControl()).export(ExportScope.CURRENT_QUERY_RESULT);
        }
    }


    /** Export Results asks the selected tab when it runs, so there is nothing to update. */
    public void updateExportActions() {
    }


    /** What result documents views of the editors get to reach the window. */
    public AppWindow getDocumentsViewContext() {
        return this;
    }


    /**
     * Keeps the state of the open tabs that come back after a restart (view tabs).
     */
    void saveTabs() {
        final List<TabDescriptor> states = new ArrayList<>();
        for (final CTabItem item : tabFolder.getItems()) {
            if (item.getControl() instanceof StatefulTab) {
                final TabDescriptor state = ((StatefulTab) item.getControl()).getState();
                if (state != null) {
                    states.add(state);
                }
            }
        }
        StateStore.INSTANCE.saveTabs(states);
    }


    /**
     * Opens again the tabs saved by saveTabs; each reopens its connection.
     */
    void restoreTabs() {
        StateRestorer.registerTab("ViewTab", ViewTabDescriptor::new);
        StateRestorer.registerTab(ImportTabState.TYPE, ImportTabState::new);
        StateRestorer.registerTab(AggregationState.TYPE, AggregationState::new);
        for (final TabDescriptor descriptor : StateStore.INSTANCE.loadTabs()) {
            final AppTabItem item = new AppTabItem(tabFolder, SWT.CLOSE);
            final TabParameters params = new TabParameters();
            params.put("parent", tabFolder).put("appWindow", this).put("tabItem", item);
            final StatefulTab tab = descriptor.createTab(params);
            item.setControl((Control) tab);
            if (tab instanceof AggregationComposite) {
                askBeforeClose(item, (AggregationComposite) tab);
            }
            tab.initialize();
        }
    }


    private void createTree() {
        final Composite panel = new Composite(treeArea, SWT.NONE);
        final GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        panel.setLayout(layout);
        final RotatedLabel header = new RotatedLabel(panel, "Connections", -90);
        final GridData headerData = new GridData(SWT.FILL, SWT.FILL, false, true);
        headerData.widthHint = 20;
        header.setLayoutData(headerData);
        header.addMouseListener(new WindowDoubleClickListener(this));
        header.addListener(SWT.MouseHover, e -> {
            if (headerPopup == null || headerPopup.isDisposed()) {
                headerPopup = new HoverPopup(header.toDisplay(e.x, e.y), shell, header, this::reload, null, true);
                headerPopup.setText("Double-click to refresh");
                headerPopup.setVisible(true);
            }
        });
        header.addListener(SWT.MouseExit, e -> {
            if (headerPopup != null && !headerPopup.isCursorOverPopup()) {
                headerPopup.dispose();
            }
        });

        treeViewer = new TreeViewer(panel, SWT.BORDER | SWT.SINGLE);
        treeViewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        treeViewer.setContentProvider(new ConnectionTreeContentProvider(treeViewer, shell.getDisplay()));
        treeViewer.setLabelProvider(new ConnectionTreeLabelProvider());
        treeViewer.setInput(connectionNodes);
        TreeNodeDropListener.dragFrom(treeViewer);
        final Tree tree = treeViewer.getTree();
        tree.addSelectionListener(new WindowSelectionListener(this));
        tree.addMouseListener(new WindowMouseDownListener(this));
        tree.addMouseListener(new WindowMouseDoubleClickListener(this));

        final Menu menu = new Menu(tree);
        final MenuItem openItem = new MenuItem(menu, SWT.PUSH);
        openItem.setText("Open");
        openItem.addSelectionListener(new WindowSelectionLoadListener(this));
        addMenuItem(menu, "Load Documents...", this::askDocumentCount);
        final MenuItem refreshItem = new MenuItem(menu, SWT.PUSH);
        refreshItem.setText("Refresh");
        refreshItem.addSelectionListener(new WindowSelectionReloadListener(this));
        final MenuItem clearItem = new MenuItem(menu, SWT.PUSH);
        clearItem.setText("Clear Loaded Documents");
        clearItem.addSelectionListener(new ClearDocumentsListener(this));
        new MenuItem(menu, SWT.SEPARATOR);
        addMenuItem(menu, "Import from File...", () -> importFile(false));
        addMenuItem(menu, "Import from Collection...", () -> ImportTabs.openNew(
                getSelectedConnection(), getSelectedDatabase(), getSelectedCollection()));
        addMenuItem(menu, "Disconnect", () -> {
            final ServerConnection connection = getSelectedConnection();
            if (connection != null) {
                connection.close();
            }
        });
        tree.setMenu(menu);

        final Display display = shell.getDisplay();
        connectionController.getEvents().subscribe(event -> {
            if (!display.isDisposed()) {
                display.asyncExec(() -> connectionsChanged(event));
            }
        });
        handleSelection();
    }


    /**
     * Asks how many documents to load, then loads the selected collection.
     */
    private void askDocumentCount() {
        final InputDialog dialog = new InputDialog(shell, "Load Documents",
                "How many documents should be loaded?", String.valueOf(documentCount), new DocumentCountValidator(this));
        if (dialog.open() == Window.OK) {
            documentCount = Integer.parseInt(dialog.getValue());
            load();
        }
    }


    /**
     * Gives the tree one root per open connection; a new connection is shown opened down to its
     * collections and selected.
     */
    private void connectionsChanged(final ConnectionsChangedEvent event) {
        if (treeViewer.getControl().isDisposed()) {
            return;
        }
        final List<ServerConnection> open = connectionController.getOpenConnections();
        connectionNodes.removeIf(node -> !open.contains(node.getConnection()));
        ConnectionNode added = null;
        for (final ServerConnection connection : open) {
            if (connectionNodes.stream().noneMatch(node -> node.getConnection() == connection)) {
                added = ConnectionNode.of(connection);
                connectionNodes.add(added);
            }
        }
        treeViewer.refresh();
        if (added != null) {
            treeViewer.expandToLevel(added, 2);
            treeViewer.setSelection(new StructuredSelection(added));
        }
        handleSelection();
    }


    TreeNode getSelectedNode() {
        return (TreeNode) treeViewer.getStructuredSelection().getFirstElement();
    }


    /** The connection of the node selected in the tree, or null. */
    public ServerConnection getSelectedConnection() {
        final TreeNode node = getSelectedNode();
        return node == null ? null : node.getConnection();
    }


    /** The database of the node selected in the tree (or above it), or null. */
    public String getSelectedDatabase() {
        final TreeNode node = getSelectedNode();
        if (node instanceof DatabaseNode) {
            return ((DatabaseNode) node).getDatabaseName();
        } else if (node instanceof CollectionNode) {
            return ((CollectionNode) node).getDatabase().getDatabaseName();
        } else if (node instanceof ViewNode) {
            return ((ViewNode) node).database;
        }
        return null;
    }


    /** The collection (or view) selected in the tree, or null. */
    public String getSelectedCollection() {
        final TreeNode node = getSelectedNode();
        return node instanceof CollectionNode || node instanceof ViewNode ? node.getName() : null;
    }


    private TaskManager taskManager;

    /** The task list of running and finished background tasks, shown in a "Tasks" tab. */
    public TaskManager getTaskManager() {
        if (taskManager == null) {
            taskManager = new TaskManager(tabFolder);
        }
        return taskManager;
    }


    public Services getServices() {
        return Services.INSTANCE;
    }


    /** Imports a JSON or CSV file (or the clipboard's text) into the collection selected in the tree. */
    void importFile(final boolean fromClipboard) {
        FileImportDialog.open(shell, getSelectedConnection(), getSelectedDatabase(), getSelectedCollection(), fromClipboard);
    }


    /** Copies a collection into another as a task, by the six import modes. */
    public void runImport(final ImportTaskConfig config) {
        ImportRunner.run(config);
    }


    /** The connection controller under the name the welcome page uses. */
    public ConnectionManager getConnections() {
        return connectionController;
    }


    /** The connection controller under the name the import tab uses. */
    public ConnectionManager getConnectionService() {
        return connectionController;
    }


    /**
     * For a tab that opened a connection of its own: the connection is closed when the tab item
     * or its control is disposed, or at the latest with the window.
     */
    public ConnectionHandle closeWithTab(final CTabItem item, final ServerConnection connection) {
        final ConnectionHandle handle = new ConnectionHandle(connection);
        item.addDisposeListener(new ConnectionCloseOnDispose(this, connection, handle));
        if (item.getControl() != null) {
            item.getControl().addDisposeListener(new ConnectionCloseOnDispose(this, connection, handle));
        }
        shell.addDisposeListener(new ConnectionCloseOnDispose(this, connection, handle));
        return handle;
    }


    /**
     * Opens the welcome tab and shows the window.
     */
    void open() {
        final WelcomeTabBase welcome = WelcomeTabFactory.create(tabFolder);
        final CTabItem item = new CTabItem(tabFolder, SWT.NONE);
        item.setText("Welcome");
        item.setControl(welcome);
        tabFolder.setSelection(item);
        restoreTabs();
        shell.addListener(SWT.Close, e -> saveTabs());
        shell.setSize(1200, 800);
        shell.open();
    }


    /**
     * Creates the main window on the display and opens it.
     */
    public static AppWindow start(final Display display) {
        final AppWindow window = new AppWindow(display);
        window.open();
        return window;
    }


    public static void main(final String[] args) {
        final Display display = new Display();
        final AppWindow window = start(display);
        while (!window.shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        display.dispose();
        // ends the connections' and tasks' worker threads too
        System.exit(0);
    }

}
