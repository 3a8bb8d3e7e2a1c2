/*
 * Builds a tab that sets up a collection import: a task toolbar, a target connection selector, a
 * combo choosing the ImportMode, and a source connection tree where one collection is picked by
 * selection or drag and drop. buildTaskConfig gathers target, mode, source connection, database
 * and collection into an ImportTaskConfig that the TaskController checks with collectProblems,
 * saves or runs. A tab starts from a saved task, from a connection with optional preselection, or
 * from an ImportTabState written by toConfig. While updating is true markDirty does nothing, so
 * only user edits set unsavedChanges and the '*' title suffix.
 */
package t3.utils.export.importui;

import com.google.common.base.Strings;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;

import t3.dataman.ui.AppWindow;
import t3.dataman.app.TaskRegistry;
import t3.tasks.ConfiguredTask;
import t3.tasks.Task;
import t3.tasks.ui.SaveChangesDialog;
import t3.tasks.ui.TaskChangeListener;
import t3.tasks.ui.TaskController;
import t3.tasks.ui.TaskToolbar;
import app.utils.ClosePrompt;
import app.utils.FutureUtils;
import app.utils.TreeNodeDropListener;
import t3.utils.connectiontree.CollectionNode;
import t3.utils.connectiontree.ConnectionNode;
import t3.utils.connectiontree.ConnectionTreeContentProvider;
import t3.utils.connectiontree.ConnectionTreeLabelProvider;
import t3.utils.connectiontree.TreeNode;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionConfig;
import t3.utils.connman.ConnectionConfigRegistry;
import t3.utils.connman.ConnectionListener;
import app.utils.export.ImportMode;
import t3.utils.export.task.ImportSource;
import t3.utils.export.task.ImportTarget;
import t3.utils.export.task.ImportTaskConfig;
import t3.utils.export.widgets.ConnectionPickerField;
import app.utils.gui.StateProvider;
import t3.utils.gui.dialogs.ErrorDialogs;
import t3.utils.state.State;
import t3.utils.state.StateContext;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import t3.utils.swt.SwtUtils;
import app.utils.gui.WidgetFactory;
import t3.utils.swt.tabs.BaseConnectionTab;
import t3.utils.swt.tabs.TabItemHandle;

/**
 * Implementing ClosePrompt makes closing ask about unsaved changes through canClose; the
 * StateProvider state is the same map that toConfig builds.
 */
public final class CollectionImportTab extends BaseConnectionTab implements TaskChangeListener, ClosePrompt, StateProvider {
    /**
     * Opens a tab for a saved import task; initialize is called only after the constructor has
     * built the UI and loaded the config.
     */
    public static CollectionImportTab createFromTask(Composite parent, TabItemHandle tabItem, String taskName, ImportTaskConfig taskConfig) {
        CollectionImportTab newTab = new CollectionImportTab(parent, tabItem, taskName, taskConfig);
        newTab.initialize();
        return newTab;
    }

    private CollectionImportTab(Composite parent, TabItemHandle tabItem, String taskName, ImportTaskConfig taskConfig) {
        this(parent, tabItem);
        // importMode must be set before buildUi, because buildUi preselects the mode combo from
        // importMode.toLongDescription().
        importMode = taskConfig.getTarget().getImportMode();
        buildUi(tabItem, taskName);
        loadFromConfig(taskConfig);
        // Loading sets controls while updating is still true, and this reset makes the tab start
        // with no unsaved changes.
        unsavedChanges = false;
        // Attached only after loading so the loaded values are not reported as edits.
        connectionSelector.setChangeListener(this::markDirty);
        // From here on markDirty reacts; the tree's dirty listener is added later, in
        // loadFromConfig's callback, once a source connection is shown.
        updating = false;
    }

    /**
     * Opens an unnamed import tab whose target side is preselected from the given connection,
     * database and collection.
     */
    public static CollectionImportTab createFromConnection(Composite parent, TabItemHandle tabItem, Connection connection, String database, String collection) {
        CollectionImportTab newTab = new CollectionImportTab(parent, tabItem, null, connection, database, collection);
        newTab.initialize();
        return newTab;
    }

    /**
     * database and collection, when non-empty, preselect the target database and collection. A null
     * connection leaves the target unselected.
     */
    private CollectionImportTab(Composite parent, TabItemHandle tabItem, String taskName, Connection connection, String database, String collection) {
        this(parent, tabItem);
        // A new tab defaults to overwriting documents with the same _id.
        importMode = ImportMode.OVERWRITE_EXISTING;
        buildUi(tabItem, taskName);

        // Only the connection's config id is passed to the selector.
        if (connection != null) connectionSelector.selectConnection(connection.getConfigId());
        if (database != null && !database.isEmpty()) connectionSelector.setDatabase(database);
        if (collection != null && !collection.isEmpty()) connectionSelector.setCollection(collection);
        unsavedChanges = false;
        connectionSelector.setChangeListener(this::markDirty);
        // Unlike the task constructor, any tree selection change here counts as an edit right
        // away.
        treeViewer.addSelectionChangedListener(event -> markDirty());
        updating = false;
    }

    /**
     * Shared first step of every constructor: keeps the tab item and follows its replacement, so
     * the title edits in markDirty and the save callback reach the current item.
     */
    private CollectionImportTab(Composite parent, TabItemHandle tabItem) {
        super(parent, SWT.NONE, null, null);
        this.tabItem = tabItem;

        this.tabItem.addReplaceListener((oldValue, newValue) -> setTabItem(newValue));
    }

    /**
     * Rebuilds a tab from a saved ImportTabState, taking the parent and tab item from the factory
     * context. It delegates to the connection constructor with no connection, so the UI is built
     * empty and tree selections mark the tab dirty once updating is lowered.
     */
    CollectionImportTab(ImportTabState config, StateContext factoryContext) {
        this((Composite) factoryContext.get("parent"), (TabItemHandle) factoryContext.get("tabItem"),
                (String)config.get("taskName"), null, null, null);

        // The delegated constructor ended with updating false; it is raised again so restoring
        // controls and selections does not mark the tab dirty.
        updating = true;
        // A task built from the still-empty selections is registered for this tab before the saved
        // values are applied.
        TaskRegistry.getInstance().register(this, createTask(taskController.getTaskName()));
        restoreControls(config);
        config.restoreTargetSelector(connectionSelector);

        // Restores only the label text; sourceDatabase and sourceCollection are read back just
        // below.
        restoreSelectedCollection(config);
        sourceDatabase = (String) config.get("sourceDatabase");
        sourceCollection = (String) config.get("sourceCollection");
        // The saved flag replaces the false left by the delegated constructor.
        restoreUnsavedChanges(config);
        // Each callback raises updating around its own work, so it stays silent even if it runs
        // after updating is lowered at the end of this constructor.
        restoreTargetConnection(config, connection -> {
            updating = true;
            connectionSelector.setConnection(connection);
            updating = false;
        });

        restoreSourceConnection(config, connection -> {
            updating = true;
            // With updating raised, showConnection selects the restored source collection in the
            // tree instead of the root node.
            showConnection(connection);
            updating = false;
        });

        updating = false;
    }

    private void setTabItem(TabItemHandle tabItem) {
        this.tabItem = tabItem;
    }

    @Override
    public void onChange() {
        // Changes reported by task components count as user edits.
        markDirty();
    }

    // marks the tab title with '*' once, unless the tab is being populated programmatically
    final void markDirty() {
        if (!tabItem.isDisposed() && !updating) {
            // The suffix is added once: a title "Orders" becomes "Orders*" on the first edit and
            // stays so on later ones; the task callback in buildUi resets both title and flag.
            if (!unsavedChanges) {
                unsavedChanges = true;
                tabItem.setText(tabItem.getText() + "*");
            }

            // Task state is refreshed on every accepted change, not only the first.
            updateTaskState();
        }
    }

    /**
     * Restores both sides from a saved task config. A target config missing from the registry
     * gives a warning and no selected connection, but the saved target database and collection are
     * still set. A missing source config gives a warning and leaves source database and collection
     * unset; otherwise they are stored first and the source connection is reused or opened
     * asynchronously.
     */
    private void loadFromConfig(ImportTaskConfig taskConfig) {
        ImportSource source = taskConfig.getSource();
        ConnectionConfig sourceConnectionConfig = ConnectionConfigRegistry.getInstance().find(source.getConnectionId());
        ConnectionConfig targetConnectionConfig = ConnectionConfigRegistry.getInstance().find(taskConfig.getTarget().getConnectionId());

        if (targetConnectionConfig == null) {
            ErrorDialogs.openWarning(getShell(), "Failed to connect",
                    "The saved target connection no longer exists. Please reconfigure your import.");
        } else {
            connectionSelector.selectConnection(targetConnectionConfig.getId());
        }

        connectionSelector.setDatabase(taskConfig.getTarget().getDatabase());
        connectionSelector.setCollection(taskConfig.getTarget().getCollection());

        if (sourceConnectionConfig == null) {
            ErrorDialogs.openWarning(getShell(), "Failed to connect to source",
                    "The saved source connection no longer exists. Please reconfigure your import.");
        } else {
            sourceDatabase = taskConfig.getSource().getDatabase();
            sourceCollection = taskConfig.getSource().getCollection();

            ListenableFuture future = AppWindow.getInstance().getConnectionService().reuseOrConnect(sourceConnectionConfig.getId());
            // With a null future the source stays unset and no tree dirty listener is added.
            if (future != null) {
                // The widget work is posted to the display with asyncExec because it touches SWT
                // controls.
                FutureUtils.onSuccess(future, (Consumer<Connection>) connection -> SwtUtils.asyncExec(getDisplay(), () -> {
                    // Raised so showConnection does not select the root, which would clear sourceCollection.
                    updating = true;
                    setSourceConnection(connection);
                    updating = false;
                    // Checked because setSourceConnection stores nothing for a null connection.
                    if (getSourceConnection() != null) {
                        treeViewer.addSelectionChangedListener(event -> markDirty());
                        // The label reads database.collection@connection: database "shop",
                        // collection "orders" and display name "Local" give "shop.orders@Local".
                        setSelectedCollectionLabel(sourceDatabase + "." + sourceCollection + "@" + this.getSourceConnection().getDisplayName());
                    }
                }));
            }
        }
    }

    /**
     * Used by TaskController as its task factory and by the restoring constructor; each call
     * snapshots the current selections.
     */
    private Task createTask(String taskName) {
        return new ConfiguredTask(taskName, buildTaskConfig());
    }

    private ImportTaskConfig buildTaskConfig() {
        // A missing target or source connection becomes a null config id here; the mode is
        // whatever importMode holds now.
        return new ImportTaskConfig(new ImportTarget(connectionSelector.getConnection() != null ?
                connectionSelector.getConnection().getConfigId() : null,
                connectionSelector.getDatabase(), connectionSelector.getCollection(), importMode),
                ImportSource.of(getSourceConnection() != null ? getSourceConnection().getConfigId() : null,
                        sourceDatabase, sourceCollection));
    }

    /**
     * Lists every reason the task is incomplete, target problems from the selector first. With no
     * source connection and no collection it adds "No source connection selected" and "No source
     * collection selected"; a source whose config was removed from the registry gives "The
     * selected source connection no longer exists" in place of the first.
     */
    private List collectProblems() {
        List problems = new ArrayList<>();
        problems.addAll(connectionSelector.validate());

        if (getSourceConnection() == null) problems.add("No source connection selected");
        else if (ConnectionConfigRegistry.getInstance().find(getSourceConnection().getConfigId()) == null)
            problems.add("The selected source connection no longer exists");

        // Checked in every source state, so a missing collection is reported even when the
        // connection is missing too.
        if (Strings.isNullOrEmpty(sourceCollection)) problems.add("No source collection selected");

        return problems;
    }

    /**
     * Lays out top to bottom: task toolbar, target selector area, mode combo, separator, then the
     * source area with the options panel above the tree. Every control and listener that other
     * methods use is created here, so it must run before any selection is loaded.
     */
    private void buildUi(TabItemHandle tabItem, String taskName) {
        setLayout(GridLayoutFactory.fillDefaults().spacing(5, LayoutConstants.getSpacing().y).create());
        setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

        // TaskController receives the name, the problem check, the task factory, a callback that
        // adopts a given task for this tab, and the run action that starts the import from a fresh
        // config.
        taskController = new TaskController(taskName, this::collectProblems, getShell(),
                this::createTask, (Task task) -> {
            // Setting the title to the task name also drops any '*' suffix.
            if (!tabItem.isDisposed()) tabItem.setText(task.getName());
            unsavedChanges = false;
            TaskRegistry.getInstance().register(this, task);
            updateTaskState();
        }, () -> AppWindow.getInstance().runImport(buildTaskConfig()));

        new TaskToolbar(this, SWT.NONE, taskController);

        final Composite topComposite = new TabContentComposite(this, this, SWT.NONE);
        topComposite.setLayout(GridLayoutFactory.fillDefaults().spacing(0, 0).margins(0, 0).create());
        topComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

        connectionSelector = TargetConnectionSelector.create(topComposite, SWT.NONE);
        // A target change stores the connection and refreshes task state but does not mark the tab
        // dirty; selector edits reach markDirty through the change listener set in the
        // constructors.
        connectionSelector.setConnectionListener((Connection connection) ->
        {
            storeTargetConnection(connection);
            updateTaskState();
        });

        modeCombo = (Combo) WidgetFactory.COMBO.create(this);
        // Items are the long descriptions in enum order; DuplicateModeSelectionListener maps the
        // chosen text back to a mode.
        Stream.of(ImportMode.values()).map(ImportMode::toLongDescription).forEach(modeCombo::add);
        modeCombo.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(3, 1).create());
        // If importMode's description is not in the list, indexOf yields -1 and SWT ignores the
        // select, leaving no item selected.
        modeCombo.select(modeCombo.indexOf(importMode.toLongDescription()));
        modeCombo.addSelectionListener(new DuplicateModeSelectionListener(this));
        registerControl(modeCombo, "comboMode");

        Label sep = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
        sep.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

        final Composite mainComposite = new TabColorComposite(this, this, SWT.NONE);
        mainComposite.setLayout(GridLayoutFactory.swtDefaults().create());
        mainComposite.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());

        // Accepts text drags; the callback below receives the dropped items as tree nodes.
        DropTarget connectionsDropTarget = new DropTarget(mainComposite, DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_DEFAULT);
        connectionsDropTarget.setTransfer(new Transfer[]{TextTransfer.getInstance()});
        connectionsDropTarget.addDropListener(new TreeNodeDropListener(mainComposite,
                (List droppedItems) -> {
            // Only the first dropped node is used; an empty drop does nothing.
            if (droppedItems.size() > 0) {
                TreeNode droppedItem = (TreeNode) droppedItems.get(0);

                // Connections are compared by name, so a node from the current source keeps the
                // tree and the chosen collection.
                if (getSourceConnection() == null || !droppedItem.getConnection().getName().equals(getSourceConnection().getName())) {
                    setSourceConnection(droppedItem.getConnection());
                    markDirty();
                }

                // A dropped collection also becomes the source collection; a dropped database or
                // connection node only switches the connection.
                if (droppedItem instanceof CollectionNode) {
                    CollectionNode collectionNode = (CollectionNode) droppedItem;
                    sourceDatabase = collectionNode.getDatabase().getDatabaseName();
                    sourceCollection = collectionNode.getName();
                    setSelectedCollectionLabel(sourceDatabase + "." + sourceCollection + "@" + collectionNode.getConnection().getDisplayName());

                    // Selects the node in the tree so the tree and the label agree.
                    treeContentProvider.selectCollection(getSourceConnection(), sourceDatabase, sourceCollection);
                    markDirty();
                }
            }
        }));

        Composite optionsComposite = new Composite(mainComposite, SWT.NONE);
        optionsComposite.setLayout(GridLayoutFactory.swtDefaults().spacing(0, 0).create());
        optionsComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
        buildOptionsPanel(optionsComposite);

        Composite treeComposite = new Composite(mainComposite, SWT.NONE);
        treeComposite.setLayout(GridLayoutFactory.swtDefaults().spacing(0, 0).margins(0, 0).create());
        treeComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).create());

        buildTree(treeComposite);
        // On disposal the connection listener is removed from the source connection.
        addDisposeListener(new TabDisposeListener(this));
    }

    /**
     * Two-column grid: each caption label sits left of its value, the connection picker or the
     * chosen-collection label.
     */
    private void buildOptionsPanel(Composite optionsComposite) {
        this.optionsComposite = new Composite(optionsComposite, SWT.NONE);
        this.optionsComposite.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).create());
        this.optionsComposite.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());

        sourceConnectionLabel = new Label(this.optionsComposite, SWT.NONE);
        sourceConnectionLabel.setText("Source Connection:");
        // Picking or clearing in this field goes through SourceSelectionListener to
        // setSourceConnection or clearCollection.
        sourceConnectionField = new ConnectionPickerField(this.optionsComposite, new SourceSelectionListener(this));

        sourceCollectionLabel = new Label(this.optionsComposite, SWT.NONE);
        sourceCollectionLabel.setText("Source Collection:");
        sourceCollectionLabel.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(false, false).create());

        selectedCollectionLabel = new Label(this.optionsComposite, SWT.NONE);
        selectedCollectionLabel.setText(NO_COLLECTION_LABEL);
        selectedCollectionLabel.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
    }

    /**
     * Resets the whole source side: picker text, tree, stored connection, label and
     * sourceCollection. sourceDatabase is kept, so buildTaskConfig can carry a database with a
     * null collection.
     */
    final void clearCollection() {
        sourceConnectionField.clear();
        treeViewer.setInput(new ArrayList<>());
        treeViewer.refresh();
        // The listener is removed before the stored source becomes null, so the old connection
        // stops notifying this tab.
        if (this.getSourceConnection() != null) this.getSourceConnection().removeListener(connectionListener);
        storeSourceConnection(null);
        selectedCollectionLabel.setText(NO_COLLECTION_LABEL);
        sourceCollection = null;
        updateTaskState();
    }

    /**
     * Replaces the source: an existing source is cleared first, which nulls sourceCollection. A
     * null argument clears any current source and stores nothing.
     */
    final void setSourceConnection(Connection connection) {
        if (getSourceConnection() != null) clearCollection();
        if (connection != null) {
            showConnection(connection);
            storeSourceConnection(connection);
        }
    }

    /**
     * Subscribes to the connection, shows its name and makes it the single root of the tree.
     */
    private void showConnection(Connection connection) {
        connection.addListener(connectionListener);
        sourceConnectionField.setConnectionName(connection.getName());
        ConnectionNode treeRoot = ConnectionNode.of(connection);
        List input = new ArrayList<>();
        input.add(treeRoot);

        treeViewer.setInput(input);
        treeViewer.refresh();
        // Not while updating: on GTK the focus selects a row later, which would mark the tab dirty.
        if (!updating) treeViewer.getTree().setFocus();

        // The input always holds one root. Outside updating the root is selected, which through
        // the tree's selection listener clears sourceCollection and the label, so a newly chosen
        // connection starts with no collection.
        if (!input.isEmpty() && !updating) treeViewer.setSelection(new StructuredSelection(input.get(0)));
        // While updating, the kept source collection is selected instead.
        else if (sourceCollection != null) treeContentProvider.selectCollection(connection, sourceDatabase, sourceCollection);
    }

    /**
     * Creates the tree viewer over the source connection, expanding two levels at first.
     */
    private void buildTree(Composite treeComposite) {
        Tree tree = (Tree) WidgetFactory.TREE.create(treeComposite);
        tree.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).span(2, 1).create());
        tree.setLinesVisible(false);

        treeViewer = new TreeViewer(tree);
        treeContentProvider = new ConnectionTreeContentProvider(treeViewer, tree.getDisplay());
        treeViewer.setContentProvider(treeContentProvider);

        ConnectionTreeLabelProvider treeLabelProvider = new ConnectionTreeLabelProvider();
        treeViewer.setLabelProvider(treeLabelProvider);
        treeViewer.setAutoExpandLevel(2);

        treeViewer.addDoubleClickListener(event -> {
            IStructuredSelection selection = (IStructuredSelection) event.getSelection();
            // Double-clicking only expands a node, never collapses it.
            if (selection != null && !selection.isEmpty()) treeViewer.setExpandedState(selection.getFirstElement(), true);
        });

        treeViewer.addSelectionChangedListener(event -> {
            IStructuredSelection selection = event.getStructuredSelection();
            // Empty and multiple selections leave the source collection and label unchanged.
            if (selection.size() == 1) {
                Object selected = selection.getFirstElement();

                // A collection node sets sourceDatabase, sourceCollection and the label from that
                // node.
                if (selected instanceof CollectionNode) {
                    CollectionNode collectionNode = (CollectionNode) selected;
                    sourceDatabase = collectionNode.getDatabase().getDatabaseName();
                    sourceCollection = collectionNode.getName();
                    setSelectedCollectionLabel(sourceDatabase + "." + sourceCollection + "@" + collectionNode.getConnection().getDisplayName());
                } else {
                    // Any other node clears sourceCollection but keeps sourceDatabase.
                    setSelectedCollectionLabel(NO_COLLECTION_LABEL);
                    sourceCollection = null;
                }
            }
        });
    }

    /**
     * Label and tooltip get the same text; the options panel is laid out again so the resized
     * label fits, and task state is refreshed since this runs whenever the chosen source changes.
     */
    private void setSelectedCollectionLabel(String text) {
        selectedCollectionLabel.setToolTipText(text);
        selectedCollectionLabel.setText(text);
        SwtUtils.fitLabel(selectedCollectionLabel);
        optionsComposite.layout(true, true);
        updateTaskState();
    }

    /**
     * Asks about unsaved changes before closing, after bringing the tab forward.
     */
    @Override
    public boolean canClose() {
        if (unsavedChanges) {
            SwtUtils.bringToFront(this);

            SaveChangesDialog dialog = new SaveChangesDialog(getShell(),
                    taskController);

            int response = dialog.open();
            // A response of 0 allows closing right away.
            if (response == 0) return true;
            // Any other response allows closing only if unsavedChanges was cleared meanwhile; the
            // task callback given to TaskController in buildUi is what clears it.
            return !unsavedChanges;
        }
        return true;
    }

    /**
     * The force flag is ignored; the same prompt applies.
     */
    @Override
    public boolean canClose(boolean force) {
        return canClose();
    }

    private void restoreSelectedCollection(ImportTabState config) {
        String selectedCollectionName = (String) config.get("lblSelectedCollection");
        // A missing key leaves the placeholder label.
        if (selectedCollectionName == null) return;
        setSelectedCollectionLabel(selectedCollectionName);
    }

    private void restoreUnsavedChanges(ImportTabState config) {
        Boolean value = (Boolean) config.get("unsavedChanges");
        // A missing key keeps the current flag.
        if (value == null) return;
        unsavedChanges = value;
    }

    /**
     * The keys written here (unsavedChanges, lblSelectedCollection, taskName, sourceDatabase,
     * sourceCollection) are the ones the restoring constructor reads back.
     */
    public final ImportTabState toConfig() {
        ImportTabState config = new ImportTabState();
        saveUnsavedChanges(config);
        saveSelectedCollection(config);
        saveControls(config);
        saveConnection(config);
        // taskName is written only for named tabs.
        if (taskController.getTaskName() != null) config.set("taskName", taskController.getTaskName());
        saveSelectedCollection(config);
        saveConnectionState(config);
        saveConnections(config);
        // Both are written even when null and are read back directly by the restoring constructor.
        config.set("sourceDatabase", sourceDatabase);
        config.set("sourceCollection", sourceCollection);
        return config;
    }

    private void saveConnection(ImportTabState config) {
        config.storeTargetSelector(connectionSelector);
    }

    private void saveUnsavedChanges(ImportTabState config) {
        config.set("unsavedChanges", unsavedChanges);
    }

    private void saveSelectedCollection(ImportTabState config) {
        // The placeholder text is not saved, so a restored tab with no pick keeps its own default
        // label.
        if (NO_COLLECTION_LABEL.equals(selectedCollectionLabel.getText())) return;
        config.set("lblSelectedCollection", selectedCollectionLabel.getText());
    }

    private void saveConnectionState(ImportTabState config) {
        config.storeTargetSelector(connectionSelector);
    }

    /**
     * The saved tab state is exactly what toConfig builds.
     */
    @Override
    public ImportTabState getState() {
        return toConfig();
    }

    /**
     * Package visible because DuplicateModeSelectionListener writes it from the combo.
     */
    ImportMode importMode;
    ConnectionPickerField sourceConnectionField;
    Combo modeCombo;
    private TabItemHandle tabItem;
    private TargetConnectionSelector connectionSelector;
    private TreeViewer treeViewer;
    private ConnectionTreeContentProvider treeContentProvider;
    private TaskController taskController;
    /**
     * True from the first user edit until a task is adopted, matching the '*' title suffix; also
     * restored from saved state.
     */
    private boolean unsavedChanges;

    /**
     * Source database and collection as chosen in the tree or dropped; a null sourceCollection
     * means none is chosen.
     */
    private String sourceDatabase;
    private String sourceCollection;

    /**
     * Starts true so nothing during construction marks the tab dirty; each constructor lowers it
     * as its last step.
     */
    private boolean updating = true;
    /**
     * Package visible so TabColorComposite and TabContentComposite can recolor these controls.
     */
    Composite optionsComposite;
    Label sourceConnectionLabel;
    Label sourceCollectionLabel;
    Label selectedCollectionLabel;
    /**
     * Shown when no collection is chosen, and compared in saveSelectedCollection so it is never
     * saved.
     */
    private static final String NO_COLLECTION_LABEL = "<No collection selected>";

    // resets the source selection when the current source connection notifies this listener
    ConnectionListener connectionListener = connection -> {
        // Connections are matched by name; notifications from any other connection leave the tab
        // unchanged.
        if (this.getSourceConnection() != null && this.getSourceConnection().getName().equals(connection.getName()))
            clearCollection();
    };

    private static final String TAB_NAME = "CollectionImportTab";
}
