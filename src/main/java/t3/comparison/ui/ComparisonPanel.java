/*
 * Builds the Data Compare setup screen and keeps the comparison list in entries, which the table
 * viewer shows directly as its input. Source collections reach the list by dragging or
 * double-clicking: startDrag stores the selected collections in dragged, the drag data and
 * getDropData read that list, and dropData turns each one into an entry paired with a target.
 * Connections open asynchronously through the connection manager, and their callbacks move widget
 * work back to the UI thread. Compare passes each entry's configuration, both connections and the
 * panel's thread-per-task executor provider to a new results tab.
 */
package t3.comparison.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.pmw.tinylog.Logger;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.MoreExecutors;

import t3.comparison.core.CollectionSpec;
import t3.comparison.ui.model.ComparisonEntry;
import t3.dataman.privileges.FieldsDialog;
import t3.dataman.ui.AppWindow;
import t3.utils.connman.ConnectionChoice;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.MongoConnection;
import t3.utils.connman.TaskListener;
import t3.utils.widgets.WidgetUtils;

/**
 * The Data Compare setup screen: a source and a target connection with their database/collection trees, and the
 * comparison list built by dragging source collections onto it (or double-clicking them). Each entry pairs with the
 * collection selected in the target tree, or with the same name. Compare opens a results tab per entry.
 */
public class ComparisonPanel extends Composite {

    Menu comparisonMenu;

    TableViewer comparisonViewer;

    /**
     * The pair of connections every comparison runs between; compare refuses to start while either
     * is null, and each results tab it opens gets this same pair.
     */
    MongoConnection sourceConnection;

    MongoConnection targetConnection;

    /**
     * Both trees take a MongoConnection as input (see createTree and loadConnectionTree); their
     * roots are database names and their leaves CollectionSpecs.
     */
    TreeViewer sourceTree;

    TreeViewer targetTree;

    Label sourceLabel;

    Label targetLabel;

    /**
     * Status text in the button row; set it through showStatus so the row is laid out again for
     * the new text.
     */
    Label statusLabel;

    /**
     * Backing list of the comparison table, given to the viewer as its input; after changing it,
     * call comparisonViewer.refresh() or the table keeps showing the old rows.
     */
    final List<ComparisonEntry> entries = new ArrayList<>();

    /** The source collections being dragged. */
    List<CollectionSpec> dragged = new ArrayList<>();

    /**
     * Receives the outcome of a failed connection attempt in openConnection.
     */
    final TaskListener taskListener = new NoOpTaskListener(this);

    /**
     * Executor that starts a new thread for every submitted command instead of pooling them, so
     * each task runs on its own thread named Data Compare.
     */
    final ExecutorProvider executorProvider = () -> command -> {
        Thread thread = new Thread(command, "Data Compare");
        // Daemon threads do not keep the JVM alive, so a comparison still running cannot stop the
        // application from exiting.
        thread.setDaemon(true);
        thread.start();
    };


    /** The tab showing the panel. */
    CTabItem tabItem;

    /** Opens a Data Compare tab in the main window. */
    public static ComparisonPanel open() {
        AppWindow window = AppWindow.getInstance();
        // The panel is created inside the main window's tab folder, the same folder the new tab is
        // added to.
        ComparisonPanel panel = new ComparisonPanel(window.getTabFolder());
        // tabItem has to be set before any connection opens, because openConnection registers each
        // opened connection to close with this tab item.
        panel.tabItem = window.addTab("Data Compare", panel);
        return panel;
    }


    public ComparisonPanel(Composite parent) {
        super(parent, SWT.NONE);
        // Two equal-width columns: widgets fill the grid in creation order, so the buttons, the
        // connection labels and the trees each form a source/target row, and anything spanning two
        // columns takes a full row. Reordering these calls moves widgets between columns.
        setLayout(new GridLayout(2, true));

        Button sourceButton = new Button(this, SWT.PUSH);
        sourceButton.setText("Source connection...");
        sourceButton.addSelectionListener(new SourceConnectionSelectionListener(this, this));
        Button targetButton = new Button(this, SWT.PUSH);
        targetButton.setText("Target connection...");
        targetButton.addSelectionListener(new TargetConnectionSelectionListener(this, this));
        sourceLabel = new Label(this, SWT.NONE);
        sourceLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        sourceLabel.setText("Source: (none)");
        targetLabel = new Label(this, SWT.NONE);
        targetLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        targetLabel.setText("Target: (none)");

        // The source tree shows a hint on focus, adds the selected collections on double-click,
        // and is the only tree that can start a drag.
        sourceTree = createTree();
        sourceTree.getTree().addListener(SWT.FocusIn, new SourceTreeFocusListener(this));
        sourceTree.getTree().addListener(SWT.MouseDoubleClick, new SourceTreeMouseListener(this));
        // Text is the only transfer type offered, matching the drop support on the comparison
        // table.
        DragSource dragSource = new DragSource(sourceTree.getTree(), DND.DROP_COPY | DND.DROP_MOVE);
        dragSource.setTransfer(TextTransfer.getInstance());
        dragSource.addDragListener(new SourceTreeDragListener(this));
        dragSource.addDragListener(new DragSourceAdapter() {
            @Override
            public void dragSetData(DragSourceEvent event) {
                // TextTransfer carries only strings, so the drag payload is the list's string
                // form; getDropData hands out the list itself instead of this text.
                event.data = dragged.toString();
            }
        });
        // The target tree has focus and double-click listeners but no drag source; its selection
        // picks the target of newly added entries in dropData.
        targetTree = createTree();
        targetTree.getTree().addListener(SWT.FocusIn, new TargetTreeFocusListener(this));
        targetTree.getTree().addListener(SWT.MouseDoubleClick, new TargetTreeMouseListener(this));

        Label listLabel = new Label(this, SWT.NONE);
        listLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        listLabel.setText("Comparison list: drag source collections here (or double-click them)");
        // Multi-selection lets Remove act on several entries at once, while configureSelected uses
        // only the first selected one.
        comparisonViewer = new TableViewer(this, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
        comparisonViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        comparisonViewer.getTable().setHeaderVisible(true);
        addColumn("Source DB", new SourceDatabaseLabelProvider(this));
        addColumn("Source collection", new SourceCollectionLabelProvider(this));
        // Arrow column between source and target; its one-character title gets the narrow width in
        // addColumn.
        addColumn("\u2192", new ArrowLabelProvider(this));
        addColumn("Target DB", new TargetDatabaseLabelProvider(this));
        addColumn("Target collection", new TargetCollectionLabelProvider(this));
        comparisonViewer.setContentProvider(ArrayContentProvider.getInstance());
        // The viewer holds the live entries list, not a copy, so refresh() is enough to show
        // changes.
        comparisonViewer.setInput(entries);
        // Drops are accepted as copy or move with text transfer, the same operations and type the
        // drag source offers.
        comparisonViewer.addDropSupport(DND.DROP_COPY | DND.DROP_MOVE, new Transfer[] { TextTransfer.getInstance() },
            new ComparisonDropAdapter(this, comparisonViewer));
        comparisonViewer.getTable().addKeyListener(new ComparisonKeyListener(this));
        comparisonViewer.getTable().addMouseListener(new ConfigureDoubleClickListener(this));
        // The menu belongs to the table widget and is disposed together with it.
        comparisonMenu = new Menu(comparisonViewer.getTable());
        comparisonViewer.getTable().setMenu(comparisonMenu);
        comparisonMenu.addMenuListener(new ComparisonMenuListener(this));

        Composite buttons = new Composite(this, SWT.NONE);
        buttons.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        // Four columns: Configure, Remove, Compare and the status label, which takes the spare
        // width.
        buttons.setLayout(new GridLayout(4, false));
        Button configureButton = new Button(buttons, SWT.PUSH);
        configureButton.setText("Configure...");
        configureButton.addSelectionListener(new ConfigureButtonListener(this));
        Button removeButton = new Button(buttons, SWT.PUSH);
        removeButton.setText("Remove");
        removeButton.addSelectionListener(new RemoveButtonListener(this));
        Button compareButton = new Button(buttons, SWT.PUSH);
        compareButton.setText("Compare");
        compareButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Clears the previous status first, so only compare's own message can remain
                // afterwards.
                prepareForAction();
                compare();
            }
        });
        statusLabel = new Label(buttons, SWT.NONE);
        statusLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

    }


    private void addColumn(String title, ColumnLabelProvider labelProvider) {
        TableViewerColumn column = new TableViewerColumn(comparisonViewer, SWT.NONE);
        column.getColumn().setText(title);
        // One-character titles such as the arrow get 40 pixels; every other title gets 150.
        column.getColumn().setWidth(title.length() == 1 ? 40 : 150);
        column.setLabelProvider(labelProvider);
    }


    /** A tree of the databases of a connection (its input), with their collections as CollectionSpecs below. */
    private TreeViewer createTree() {
        TreeViewer tree = new TreeViewer(this, SWT.BORDER | SWT.MULTI);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        // Preferred height of 200 for each tree; the table below also fills spare vertical space.
        data.heightHint = 200;
        tree.getTree().setLayoutData(data);
        tree.setContentProvider(new ITreeContentProvider() {
            @Override
            public Object[] getElements(Object input) {
                // Roots are the database names of the connection that is the tree's input.
                return ((MongoConnection) input).getDatabaseNames().toArray();
            }

            @Override
            public Object[] getChildren(Object element) {
                // Children are built anew from the connection on each call, so they reflect the
                // collections present when a database is expanded or refreshed; a CollectionSpec
                // gets an empty array.
                List<CollectionSpec> collections = new ArrayList<>();
                if (element instanceof String) {
                    for (String name : ((MongoConnection) tree.getInput()).getCollectionNames((String) element)) {
                        collections.add(new CollectionSpec((String) element, name));
                    }
                }
                return collections.toArray();
            }

            @Override
            public Object getParent(Object element) {
                return null;
            }

            @Override
            public boolean hasChildren(Object element) {
                // Only database names can expand; collections are leaves.
                return element instanceof String;
            }
        });
        tree.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                // Collections show just their name, since their database is the parent node.
                return element instanceof CollectionSpec ? ((CollectionSpec) element).getCollectionName() : (String) element;
            }
        });
        return tree;
    }


    void showStatus(String text) {
        statusLabel.setText(text);
        // Lays out the parent again so the label takes the size of the new text instead of keeping
        // its old width.
        statusLabel.getParent().layout();
    }


    /** Asks for values in a dialog; null when cancelled. */
    String[] ask(String title, String[] labels, String[] values) {
        FieldsDialog dialog = new FieldsDialog(getShell(), title, labels, values, true);
        // The entered values come back in the order of the labels; any close other than OK gives
        // null.
        return dialog.open() == FieldsDialog.OK ? dialog.values : null;
    }


    /**
     * Resets the status before an action such as Compare runs.
     */
    void prepareForAction() {
        showStatus("");
    }


    /**
     * onOpened receives the opened connection on the callback thread, so any widget access inside
     * it needs asyncExec.
     */
    void openSourceConnection(ConnectionChoice choice, Consumer<MongoConnection> onOpened) {
        openConnection(choice, onOpened);
    }


    void openTargetConnection(ConnectionChoice choice, Consumer<MongoConnection> onOpened) {
        openConnection(choice, onOpened);
    }


    /** Opens a connection of the panel's own; the callback runs off the UI thread. */
    private void openConnection(ConnectionChoice choice, Consumer<MongoConnection> onOpened) {
        // directExecutor runs the callback on whichever thread completes the future, or at once on
        // this thread if it is already done, which is why widget work below goes through
        // asyncExec.
        Futures.addCallback(ConnectionManager.getInstance().open(choice), new FutureCallback<MongoConnection>() {
            @Override
            public void onSuccess(MongoConnection connection) {
                // the panel's own connections close with its tab
                WidgetUtils.asyncExec(ComparisonPanel.this, () -> AppWindow.getInstance().closeWithTab(tabItem, connection));
                // Called straight on the callback thread, after the close registration has only
                // been queued.
                onOpened.accept(connection);
            }

            @Override
            public void onFailure(Throwable error) {
                // A failure is logged, reported to the task listener and shown in the status
                // label, the last step on the UI thread.
                Logger.warn(error, "Cannot open the connection");
                taskListener.onComplete("Cannot connect", false, error, false);
                WidgetUtils.asyncExec(ComparisonPanel.this, () -> showStatus("Cannot connect: " + error.getMessage()));
            }
        }, MoreExecutors.directExecutor());
    }


    void loadConnectionTree(boolean refresh, MongoConnection connection, TreeViewer tree) {
        // The input is replaced only on refresh or when the tree shows a different connection
        // object, since setInput rebuilds the whole tree and loses what was expanded.
        if (refresh || tree.getInput() != connection) {
            tree.setInput(connection);
        }
        // The label reads as name (short info); the tree decides which label and prefix are used,
        // and any tree other than sourceTree counts as the target.
        String text = connection.getConnectionInfo().getName() + " (" + connection.getConnectionInfo().toShortString() + ")";
        (tree == sourceTree ? sourceLabel : targetLabel).setText((tree == sourceTree ? "Source: " : "Target: ") + text);
    }


    void handleTreeFocusEvent(TreeSide side, Event event) {
        // Each tree shows its own hint on focus; the event itself is not used.
        showStatus(side == TreeSide.SourceTree ? "Drag source collections onto the comparison list, or double-click them"
            : "The collection selected here is the target of the next source collection added");
    }


    /** A double-click on source collections adds them to the list. */
    void handleTreeMouseEvent(TreeSide side, Event event) {
        // Only double-clicks on the source tree add entries; selected database nodes are skipped
        // because selectedCollections keeps CollectionSpecs only.
        if (side == TreeSide.SourceTree && event.type == SWT.MouseDoubleClick) {
            dropData(selectedCollections(sourceTree), null);
        }
    }


    private static List<CollectionSpec> selectedCollections(TreeViewer tree) {
        List<CollectionSpec> collections = new ArrayList<>();
        // Keeps only collection nodes, in selection order; the result is empty when only databases
        // are selected.
        for (Object element : tree.getStructuredSelection().toList()) {
            if (element instanceof CollectionSpec) {
                collections.add((CollectionSpec) element);
            }
        }
        return collections;
    }


    void startDrag(DragSourceEvent event) {
        dragged = selectedCollections(sourceTree);
        // doit set to false cancels the drag, so a drag of databases alone never starts.
        event.doit = !dragged.isEmpty();
    }


    Object getDropData(Object target, int operation, TransferData transferData) {
        // Returns the dragged list itself, or null when nothing is dragged or the transfer type is
        // not text.
        return dragged.isEmpty() || !TextTransfer.getInstance().isSupportedType(transferData) ? null : dragged;
    }


    /** Adds an entry per source collection, paired with the target tree's selected collection or the same name. */
    boolean dropData(Object data, Object target) {
        // The target selection is read once, and every dropped source pairs with its first
        // selected collection. Example: dropping db1.users and db1.orders while db2.people is
        // selected gives db1.users → db2.people and db1.orders → db2.people; with nothing selected
        // they pair with db1.users and db1.orders.
        List<CollectionSpec> targets = selectedCollections(targetTree);
        // data must be a list of CollectionSpecs, as dragged and selectedCollections supply;
        // target is ignored, and a collection dropped twice is added twice.
        for (Object o : (List<?>) data) {
            CollectionSpec source = (CollectionSpec) o;
            entries.add(new ComparisonEntry(source.copy(), targets.isEmpty()
                ? new CollectionSpec(source.getDatabaseName(), source.getCollectionName()) : targets.get(0).copy()));
        }
        comparisonViewer.refresh();
        // The drop is always reported as accepted.
        return true;
    }


    void removeSelected() {
        // Removes by identity, since ComparisonEntry does not override equals; an empty selection
        // changes nothing.
        entries.removeAll(comparisonViewer.getStructuredSelection().toList());
        comparisonViewer.refresh();
    }


    /** Edits the match and compare fields, filters and projections of the first selected entry. */
    void configureSelected() {
        // Only the first selected entry is configured, even when several are selected.
        ComparisonEntry entry = (ComparisonEntry) ((IStructuredSelection) comparisonViewer.getSelection()).getFirstElement();
        // Entries whose target collection name is empty are skipped, as isConfigurable requires.
        if (entry == null || !entry.isConfigurable()) {
            return;
        }
        // Labels and current values are in the same order, and the indices below rely on that
        // order.
        String[] values = ask("Configure " + entry.getName(),
            new String[] { "Match fields (comma separated)", "Compare fields (empty: all)", "Source filter", "Source projection",
                "Target filter", "Target projection" },
            new String[] { entry.getConfig().getMatchFields(), entry.getConfig().getCompareFields(), entry.getSource().getFilterQuery(),
                entry.getSource().getProjection(), entry.getTarget().getFilterQuery(), entry.getTarget().getProjection() });
        // A cancelled dialog leaves the entry unchanged.
        if (values == null) {
            return;
        }
        // An empty match field list falls back to _id; the other values are stored as entered,
        // with empty compare fields meaning all fields.
        entry.getConfig().setMatchFields(values[0].isEmpty() ? "_id" : values[0]);
        entry.getConfig().setCompareFields(values[1]);
        entry.getSource().setFilterQuery(values[2]);
        entry.getSource().setProjection(values[3]);
        entry.getTarget().setFilterQuery(values[4]);
        entry.getTarget().setProjection(values[5]);
    }


    /** Opens a results tab for each entry of the list; the comparisons start at once. */
    void compare() {
        // Nothing opens unless both connections are set and the list has at least one entry.
        if (sourceConnection == null || targetConnection == null || entries.isEmpty()) {
            showStatus("Choose both connections and add collections to the list first");
            return;
        }
        // One results tab per entry, all sharing both connections and the executor provider; the
        // entries stay in the list afterwards.
        for (ComparisonEntry entry : entries) {
            AppWindow window = AppWindow.getInstance();
            ComparisonResultsTab tab = new ComparisonResultsTab(window.getTabFolder(), entry.getConfig(), entry.getName(),
                sourceConnection, targetConnection, executorProvider);
            // The tab title comes from its handler: Compare followed by the entry name, for
            // example Compare db1.users → db2.people.
            window.addTab(tab.getTabHandler().getTitle(), tab);
        }
    }

}
