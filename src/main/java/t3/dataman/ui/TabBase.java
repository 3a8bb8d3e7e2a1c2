/*
 * Builds a collection's documents tab: a header with a view panel, a subclass-fillable tool bar
 * panel and Expand/Collapse buttons, then a query bar and a documents view, all bound to one
 * database and collection of a server connection. After construction the owner must call
 * initialize(), which sets the title and runs the first query. Insert, clone and delete write
 * straight to the collection through the driver and end in refresh() via onModelEvent. A
 * display-wide key filter sends F3, F5 and find keys to the tab while focus is inside it. The
 * save/restore helpers write the query, column widths and connection id into a TabDescriptor, and
 * restoreConnection reconnects in the background before loading documents.
 */
package t3.dataman.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import org.apache.commons.lang3.math.NumberUtils;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.TreeColumn;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.mongodb.MongoException;

import app.utils.ExportController;
import app.utils.JsonWriteMode;
import app.utils.export.ExportScope;
import app.utils.gui.TabArea;

import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionEntry;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ServerConnection;
import t3.utils.connman.ViewNode;
import t3.utils.docsview.DocsView;
import t3.utils.docsview.DocsViewController;
import t3.utils.docsview.DocumentDialog;
import t3.utils.docsview.Exportable;
import t3.utils.errors.QueryException;
import t3.utils.gui.dialogs.ErrorDialogs;
import t3.utils.json.shell.parser.ShellJsonParser;
import t3.utils.json.shell.writer.ShellJsonWriter;
import t3.utils.model.events.ModelEvent;
import t3.utils.parse.JsonParseException;
import t3.utils.query.source.LiveQuerySource;
import t3.utils.query.source.QuerySpec;
import t3.utils.querybar.Bookmark;
import t3.utils.querybar.DataSource;
import t3.utils.querybar.QueryPanel;
import t3.utils.state.StatefulTab;
import t3.utils.state.TabDescriptor;
import t3.utils.tools.ToolOptionService;
import t3.utils.widgets.DocsViewListener;
import t3.utils.widgets.tabs.AppTabItem;

/**
 * The documents tab of a collection: a header with the collection's name and tool bars, the query
 * bar, and the documents. F3 views the selected document, F5 reloads, Ctrl+F opens the find bar.
 */
public class TabBase extends Composite implements StatefulTab, Exportable
{
    /**
     * Opens a view's definition for editing.
     */
    public interface ViewEditor
    {
        /**
         * Called with the tab's database and the view node to edit; the instance built by
         * getViewEditor ignores the entry and uses the tab's own connection.
         */
        void editView(ConnectionEntry a_entry, String a_database, ViewNode a_view);

        /**
         * Has no effect in the instance built by getViewEditor, since a view's definition changes
         * only in its editor.
         */
        void apply(Shell a_shell);
    }

    protected final AppWindow appWindow;
    protected ServerConnection connection;
    protected final AppTabItem tabItem;
    /**
     * Not final, so the database can be set after construction.
     */
    String database;
    private final String collectionName;
    TabArea focusArea;
    boolean isNewTab = true;
    /**
     * Assigned by createViewPanel, which subclasses override to build a different panel type.
     */
    ViewFactory viewPanel;
    Composite toolbarPanel;
    private final ToolBar toolBar;
    private final DataSource dataSource;
    private final QueryPanel queryPanel;
    private final DocsView docsView;
    /**
     * Kept in a field because each evaluation of a method reference makes a new Listener;
     * removeFilter on dispose needs this same instance to take the filter off.
     */
    private final Listener keyFilter = this::handleKey;
    private ViewEditor viewEditor;

    public TabBase(Composite a_parent, AppWindow a_appWindow, ServerConnection a_connection, AppTabItem a_tabItem,
                   String a_database, String a_collectionName)
    {
        super(a_parent, SWT.NONE);
        appWindow = a_appWindow;
        connection = a_connection;
        tabItem = a_tabItem;
        database = a_database;
        collectionName = a_collectionName;
        setLayout(new GridLayout(1, false));

        Composite header = new Composite(this, SWT.NONE);
        header.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        header.setLayout(new GridLayout(3, false));
        // The overridable createViewPanel and createToolbars run from this superclass constructor,
        // before any subclass field initializers, so overrides must not rely on subclass fields.
        createViewPanel(header);
        // viewPanel exists only after createViewPanel has assigned it.
        viewPanel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        viewPanel.setCollection(collectionName);
        toolbarPanel = new Composite(header, SWT.NONE);
        // toolbarPanel is assigned just above because createToolbars sets its layout and adds to
        // it.
        createToolbars();
        toolBar = new ToolBar(header, SWT.FLAT | SWT.RIGHT);
        // createToolItem adds to toolBar, so these calls must stay after toolBar is created.
        createToolItem("Expand All", e -> getDocsView().expandAll());
        createToolItem("Collapse All", e -> getDocsView().collapseAll());
        if (allowsEdit())
        {
            addEditViewItem(header);
        }

        // The connection may still be null when the tab is rebuilt from saved state;
        // connectionRestored later hands the real one to dataSource and docsView.
        dataSource = new DataSource(connection, database, collectionName);
        queryPanel = new QueryPanel(this, SWT.NONE, dataSource, null);
        queryPanel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        docsView = new DocsView(this, SWT.NONE);
        docsView.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        docsView.setSource(connection, database, collectionName);
        queryPanel.setDocsView(docsView);
        // The query bar is read-only whenever the documents view does not allow editing values.
        queryPanel.setReadOnly(!getDocsView().isEditValueEnabled());
        // A subclass that implements DocsViewListener is registered here and receives the view's
        // events.
        if (this instanceof DocsViewListener)
        {
            docsView.addListener((DocsViewListener) this);
        }

        Menu menu = new Menu(docsView.getViewer().getTree());
        menu.addMenuListener(new MenuAdapter()
        {
            @Override
            public void menuShown(MenuEvent a_e)
            {
                // All items are disposed and rebuilt on every show, so each item's enabled state
                // matches the selection at that moment.
                for (MenuItem item : menu.getItems())
                {
                    item.dispose();
                }
                buildMenu(menu, getDocsView());
            }
        });
        docsView.getViewer().getTree().setMenu(menu);
        // A double-click on a row that is not a document does nothing.
        docsView.getViewer().addDoubleClickListener(e -> {
            if (docsView.hasSelectedDocument())
            {
                showDocument();
            }
        });

        // A display filter sees key presses from every window and tab, so handleKey first checks
        // that focus is inside this tab.
        getDisplay().addFilter(SWT.KeyDown, keyFilter);
        addDisposeListener(e -> getDisplay().removeFilter(SWT.KeyDown, keyFilter));
    }

    /**
     * Loads the documents once the tab is built and has its connection.
     */
    @Override
    public void initialize()
    {
        updateTitle();
        // A restored tab has no connection yet; connectionRestored shows the connection and runs
        // the query once it arrives.
        if (connection != null)
        {
            queryPanel.showConnection();
            queryPanel.runQuery();
        }
    }

    private ToolItem createToolItem(String a_text, Listener a_listener)
    {
        ToolItem item = new ToolItem(toolBar, SWT.PUSH);
        item.setText(a_text);
        item.addListener(SWT.Selection, a_listener);
        return item;
    }

    protected void createViewPanel(Composite a_parent)
    {
        viewPanel = ViewFactory.create(a_parent, PanelType.Collection);
    }

    /**
     * Fills the tool bar panel of the header.
     */
    protected void createToolbars()
    {
        toolbarPanel.setLayout(new GridLayout(1, false));
        ToolBar bar = new ToolBar(toolbarPanel, SWT.FLAT | SWT.RIGHT);
        ToolItem insert = new ToolItem(bar, SWT.PUSH);
        insert.setText("Insert Document");
        insert.addListener(SWT.Selection, e -> insertDocument(new BasicDBObject()));
        ToolItem delete = new ToolItem(bar, SWT.PUSH);
        delete.setText("Delete Document");
        delete.addListener(SWT.Selection, e -> deleteDocuments());
    }

    /**
     * Adds the items of a tab that edits its source's definition; a collection has none.
     */
    protected void addEditViewItem(Composite a_parent)
    {
        // no definition to edit
    }

    /**
     * Returns false here, so the constructor adds no edit-view item; subclasses that edit their
     * definition return true.
     */
    protected boolean allowsEdit()
    {
        return false;
    }

    protected void buildMenu(Menu a_menu, DocsView a_view)
    {
        addMenuItem(a_menu, "View Document\tF3", a_view.hasSelectedDocument(), this::showDocument);
        addMenuItem(a_menu, "Edit Document", a_view.isEditValueEnabled() && a_view.hasSelectedDocument(), queryPanel::editDocument);
        addMenuItem(a_menu, "Insert Document", a_view.isNewEmptyDocumentEnabled(), () -> insertDocument(new BasicDBObject()));
        addMenuItem(a_menu, "Clone Document", a_view.isNewDocumentCopyEnabled() && a_view.hasSelectedDocument(), () -> {
            // Copies the selected document's top-level fields and drops _id, so the insert stores
            // a new document with a freshly assigned _id instead of a clash with the original's.
            DBObject copy = new BasicDBObject(a_view.getSelectedDocument().toMap());
            copy.removeField("_id");
            insertDocument(copy);
        });
        // Delete is enabled only when the view allows deleting and at least one document is
        // selected.
        addMenuItem(a_menu, "Delete Document", a_view.isDeleteKeyEnabled() && !a_view.getSelection().getDocuments().isEmpty(), this::deleteDocuments);
        new MenuItem(a_menu, SWT.SEPARATOR);
        addMenuItem(a_menu, "Expand All", true, a_view::expandAll);
        addMenuItem(a_menu, "Collapse All", true, a_view::collapseAll);
        addMenuItem(a_menu, "Refresh\tF5", true, this::refresh);
    }

    private static void addMenuItem(Menu a_menu, String a_text, boolean a_enabled, Runnable a_action)
    {
        MenuItem item = new MenuItem(a_menu, SWT.PUSH);
        item.setText(a_text);
        item.setEnabled(a_enabled);
        item.addListener(SWT.Selection, e -> a_action.run());
    }

    /**
     * Looks the collection up from the current connection on each call, so it follows a connection
     * set later by connectionRestored.
     */
    private DBCollection getCollection()
    {
        return connection.getDB(database).getCollection(collectionName);
    }

    /**
     * Lets the user edit a new document, starting from the template, and inserts it.
     */
    void insertDocument(DBObject a_template)
    {
        StringBuilder json = new StringBuilder();
        // The template is written as shell JSON text into the dialog; an empty BasicDBObject gives
        // the text of an empty document to start from.
        ShellJsonWriter.getInstance().write(a_template, json, JsonWriteMode.FIELD_VALUE_ONLY);
        DocumentDialog dialog = new DocumentDialog(getShell(), "Insert Document", json.toString(), true);
        if (dialog.open() != Window.OK)
        {
            return;
        }
        try
        {
            // The edited text is parsed back into a document before the insert; a parse error
            // reports its line and column and inserts nothing.
            getCollection().insert(new ShellJsonParser().parse(dialog.getJson()));
            // A successful insert reloads the documents through onModelEvent.
            onModelEvent(new ModelEvent());
        }
        catch (JsonParseException ex)
        {
            ErrorDialogs.showError(getShell(), "Insert Document", ex.getMessage() + " at line " + ex.getLine() + ", col " + ex.getColumn());
        }
        catch (MongoException ex)
        {
            ErrorDialogs.showError(getShell(), "Insert Document", ex.getMessage(), ex);
        }
    }

    void deleteDocuments()
    {
        List<DBObject> selected = getDocsView().getSelection().getDocuments();
        // Nothing is deleted without a selection or a Yes; with three documents selected the
        // question reads "Delete 3 document(s)?".
        if (selected.isEmpty() || !ErrorDialogs.openQuestion(getShell(), "Delete Document",
                                                            "Delete " + selected.size() + " document(s)?"))
        {
            return;
        }
        try
        {
            // Each document is removed by its _id in its own call; if one remove throws, the
            // earlier ones stay deleted and the refresh below is skipped.
            for (DBObject document : selected)
            {
                getCollection().remove(new BasicDBObject("_id", document.get("_id")));
            }
            onModelEvent(new ModelEvent());
        }
        catch (MongoException ex)
        {
            ErrorDialogs.showError(getShell(), "Delete Document", ex.getMessage(), ex);
        }
    }

    /**
     * The documents changed; they are loaded again.
     */
    protected void onModelEvent(ModelEvent a_event)
    {
        refresh();
    }

    private void handleKey(Event a_event)
    {
        Control focus = getDisplay().getFocusControl();
        // Every open tab receives every key from the display filter; only the visible tab that
        // holds the focus acts on it.
        if (isDisposed() || !isVisible() || !isAncestor(this, focus))
        {
            return;
        }
        // stateMask 0 means F3 without modifiers, so Shift+F3 or Ctrl+F3 pass through unchanged.
        if (a_event.keyCode == SWT.F3 && a_event.stateMask == 0)
        {
            a_event.doit = false;
            if (getDocsView().hasSelectedDocument())
            {
                showDocument();
            }
        }
        else if (a_event.keyCode == SWT.F5 && a_event.stateMask == 0)
        {
            a_event.doit = false;
            refresh();
        }
        else if ((isAncestor(docsView, focus) || a_event.stateMask == SWT.MOD1 && a_event.keyCode == 'f')
                 && docsView.handleKey(a_event.keyCode, a_event.stateMask))
        {
            a_event.doit = false;
        }
    }

    /**
     * Walks up from the control through its parents; a control counts as its own ancestor, and a
     * null focus control gives false.
     */
    private static boolean isAncestor(Control a_ancestor, Control a_control)
    {
        for (Control c = a_control; c != null; c = c.getParent())
        {
            if (c == a_ancestor)
            {
                return true;
            }
        }
        return false;
    }

    public ViewEditor getViewEditor()
    {
        // Created on first use and reused afterwards.
        if (viewEditor == null)
        {
            viewEditor = new ViewEditor()
            {
                @Override
                public void editView(ConnectionEntry a_entry, String a_database, ViewNode a_view)
                {
                    appWindow.editView(connection, a_database, a_view);
                }

                @Override
                public void apply(Shell a_shell)
                {
                    // a view's definition changes only in its editor
                }
            };
        }
        return viewEditor;
    }

    public ConnectionEntry getConnectionEntry()
    {
        return connection == null ? null : connection.getEntry();
    }

    public DocsView getDocsView()
    {
        return docsView;
    }

    public QueryPanel getQueryPanel()
    {
        return queryPanel;
    }

    @Override
    public boolean canExport()
    {
        // Export is possible once the tab has a connection, including one restored after
        // construction.
        return connection != null;
    }

    /**
     * Opens the export wizard on this tab's collection, with its current query and its selected
     * documents as the other scopes.
     */
    @Override
    public void export(ExportScope a_scope)
    {
        Bookmark fields = queryPanel.getQueryFields();
        try
        {
            LiveQuerySource live = new LiveQuerySource(
                QuerySpec.forCollection(connection, database, collectionName)
                    .withQuery(fields.getQuery(), fields.getQuery()).withProjection(fields.getProjection()).withSort(fields.getSort()));
            // The selection is read only when the export asks for it, so it reflects the documents
            // selected at that time.
            live.setSelectionSupplier(() -> docsView.getSelection().getDocuments());
            new ExportController((Connection) connection, database, collectionName,
                new DocsViewController(docsView), AppWindow.getInstance().getTaskManager())
                .withLive(() -> live).withShellSupplier(this::getShell)
                .withClientSupplier(() -> ToolOptionService.getInstance().resolve(getShell(), connection.getServerAddress()).orElse(null))
                .withStartIndexValue(NumberUtils.toInt(fields.getSkip(), 0))
                .withMaxCountValue(NumberUtils.toInt(fields.getLimit(), 0)).execute();
        }
        catch (QueryException ex)
        {
            ErrorDialogs.showError(getShell(), "Export", ex.getMessage());
        }
    }

    public void showDocument()
    {
        queryPanel.viewDocument();
    }

    public void refresh()
    {
        queryPanel.refresh();
    }

    /**
     * Ends editing and applies it; documents are edited in dialogs, so there is nothing pending.
     */
    public void applyChanges()
    {
        finishEditing();
    }

    void finishEditing()
    {
        // documents are edited in dialogs
    }

    public String getDatabase()
    {
        return database;
    }

    public String getCollectionName()
    {
        return collectionName;
    }

    public ToolBar getToolBar()
    {
        return toolBar;
    }

    void updateTitle()
    {
        if (tabItem != null && !tabItem.isDisposed())
        {
            tabItem.setText(collectionName);
            // With database "shop", collection "orders" and no connection the tooltip is
            // "shop.orders"; with one, " on " and its display name are appended.
            tabItem.setToolTipText(database + "." + collectionName
                                   + (connection == null ? "" : " on " + connection.getDisplayName()));
        }
        // The colour comes from the connection entry's colour settings for this database and
        // collection; null leaves the panel's background as it is.
        Color color = getColor();
        if (color != null)
        {
            viewPanel.setBackground(color);
        }
    }

    public Color getColor()
    {
        return getConnectionEntry() == null ? null : getConnectionEntry().getColorSettings().getColor(database, null, collectionName);
    }

    /**
     * @return null: only view tabs come back after a restart.
     */
    @Override
    public TabDescriptor getState()
    {
        return null;
    }

    void saveTabInfo(TabDescriptor a_descriptor)
    {
        // Stores the tab item's current text, or the collection name when the tab has no item.
        a_descriptor.set("title", tabItem == null ? collectionName : tabItem.getText());
    }

    void saveQueryOptions(TabDescriptor a_descriptor)
    {
        // Writes the five query bar fields under "query." keys; restoreQueryOptions reads the same
        // keys back.
        Bookmark fields = queryPanel.getQueryFields();
        a_descriptor.set("query.filter", fields.getQuery());
        a_descriptor.set("query.projection", fields.getProjection());
        a_descriptor.set("query.sort", fields.getSort());
        a_descriptor.set("query.skip", fields.getSkip());
        a_descriptor.set("query.limit", fields.getLimit());
    }

    void restoreQueryOptions(TabDescriptor a_descriptor)
    {
        // The presence of a saved filter decides whether anything is restored; the other four
        // values are then read as strings even when absent.
        if (a_descriptor.get("query.filter") != null)
        {
            queryPanel.setQueryFields(new Bookmark(null, (String) a_descriptor.get("query.filter"),
                                                   (String) a_descriptor.get("query.projection"), (String) a_descriptor.get("query.sort"),
                                                   (String) a_descriptor.get("query.skip"), (String) a_descriptor.get("query.limit")));
        }
    }

    void saveColumnLayout(TabDescriptor a_descriptor)
    {
        List<Integer> widths = new ArrayList<>();
        // Widths are stored in column order; restoreColumnLayout maps them back by index.
        for (TreeColumn column : docsView.getViewer().getTree().getColumns())
        {
            widths.add(column.getWidth());
        }
        a_descriptor.set("columns", widths);
    }

    void restoreColumnLayout(TabDescriptor a_descriptor)
    {
        List widths = (List) a_descriptor.get("columns");
        TreeColumn[] columns = docsView.getViewer().getTree().getColumns();
        // Stops at the shorter of the saved list and the current columns: three saved widths and
        // five columns set only the first three.
        for (int i = 0; widths != null && i < widths.size() && i < columns.length; i++)
        {
            // Cast through Number so an integer width stored as any numeric type still restores.
            columns[i].setWidth(((Number) widths.get(i)).intValue());
        }
    }

    void saveViewMode(TabDescriptor a_descriptor)
    {
        a_descriptor.set("viewMode", "tree");
    }

    void restoreViewMode(TabDescriptor a_descriptor)
    {
        // documents are always shown as a tree
    }

    void saveConnection(TabDescriptor a_descriptor)
    {
        // Stores the connection's configuration id as text, or null when the tab has no
        // connection.
        a_descriptor.set("connection.id", connection == null ? null : connection.getConfigId().toString());
    }

    /**
     * Finds the saved connection among the open ones, or opens it, then hands it to the callback
     * on the UI thread and loads the documents.
     */
    void restoreConnection(TabDescriptor a_descriptor, Consumer<ServerConnection> a_callback)
    {
        String id = (String) a_descriptor.get("connection.id");
        if (id == null)
        {
            // With no saved id the tab stays without a connection and runs no query.
            return;
        }
        // A null future also leaves the tab without a connection.
        ListenableFuture<? extends ServerConnection> future = ConnectionManager.getInstance().reuseOrConnect(UUID.fromString(id));
        if (future == null)
        {
            return;
        }
        Futures.addCallback(future, new FutureCallback<ServerConnection>()
        {
            @Override
            public void onSuccess(ServerConnection a_connection)
            {
                // directExecutor runs this on whichever thread completes the future, so the work
                // is moved to the UI thread with asyncExec before any widget is touched.
                getDisplay().asyncExec(() -> connectionRestored(a_connection, a_callback));
            }

            @Override
            public void onFailure(Throwable a_error)
            {
                // the connection manager tells the user
            }
        }, MoreExecutors.directExecutor());
    }

    private void connectionRestored(ServerConnection a_connection, Consumer<ServerConnection> a_callback)
    {
        // The tab may have been closed while the connection was opening; the result is then
        // dropped.
        if (isDisposed())
        {
            return;
        }
        // The tab, data source and documents view all take the new connection before the callback
        // and the query, so the first query runs against it.
        connection = a_connection;
        dataSource.setConnection(a_connection);
        docsView.setSource(a_connection, database, collectionName);
        // The callback runs before the query so a subclass can finish its own restore before
        // documents load.
        a_callback.accept(a_connection);
        queryPanel.showConnection();
        queryPanel.runQuery();
    }
}
