/*
 * Builds the query bar: labelled text fields, a toolbar of actions and a status label, with key,
 * focus and selection handlers in separate package classes that call back into the package-private
 * fields and methods here. Most actions go through buildQuery, which turns the five fields into a
 * QuerySpec; runQuery and runFindOne hand the result to setDocumentSource as a LiveQuerySource,
 * while runCount and copyQuery use it directly. The recent-query list and the bookmark store are
 * static, so every panel shares them. Bookmarks travel as Bookmark objects made from the fields
 * (getQueryFields) or written back into them (setQueryFields).
 */
package t3.utils.querybar;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.mongodb.MongoException;

import app.utils.JsonWriteMode;
import app.utils.gui.TabArea;
import t3.utils.connman.ConnectionTabs;
import t3.utils.docsview.DocumentDialog;
import t3.utils.docsview.DocumentSelection;
import t3.utils.errors.QueryException;
import t3.utils.gui.dialogs.ErrorDialogs;
import t3.utils.gui.dialogs.InfoDialog;
import t3.utils.info.ConnectionDisplay;
import t3.utils.json.shell.parser.ShellJsonParser;
import t3.utils.json.shell.writer.ShellJsonWriter;
import t3.utils.parse.JsonParseException;
import t3.utils.query.source.LiveQuerySource;
import t3.utils.query.source.QuerySpec;

/**
 * The query bar of a documents tab: query (filter), projection, sort, skip and limit fields, the
 * buttons that run them, recent queries and bookmarks.
 */
public class QueryPanel extends QueryPanelBase
{
    /**
     * Shared by every panel; the bookmark manager adapter passes this same store to its dialog.
     */
    static BookmarkStore bookmarkStore = new BookmarkStore();

    /**
     * Newest first, unique, at most 20 entries (see remember). It is held only in this list, not
     * written to disk.
     */
    private static final List<String> recentQueries = new ArrayList<>();

    /**
     * Used when the panel is built and again by resetQuery.
     */
    private static final String DEFAULT_LIMIT = "50";

    /**
     * Set to TOP_LEVEL_TAB by the query and projection focus listeners.
     */
    TabArea focusArea;
    ToolBar toolBar;
    ToolItem dropdownItem;
    ToolItem bookmarkItem;
    /**
     * The control that gets focus before a bookmark chosen in the manager is loaded; it is the
     * query field.
     */
    Control queryInput;
    Text queryText;
    Text projectionText;
    Text sortText;
    Text skipText;
    Text limitText;
    /**
     * One fixed Runnable, so every key adapter schedules the same object through execute.
     */
    final Runnable queryAction = this::runQuery;
    /**
     * Rebuilt from recentQueries each time it is shown, filtered by a prefix.
     */
    private final Menu recentMenu;
    private boolean readOnly;

    public QueryPanel(Composite a_parent, int a_style, DataSource a_source, ConnectionTabs a_tabFolder)
    {
        super(a_parent, a_style, a_source, a_tabFolder);
        panelManager.addPanel(this);
        GridLayout layout = new GridLayout(1, false);
        layout.marginHeight = 2;
        setLayout(layout);

        createConnectionPanel(this);
        connectionPanel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        Composite fields = new Composite(this, SWT.NONE);
        fields.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // Four columns hold two label/field pairs per row: Query and Projection fill row one, and
        // Sort plus the skip/limit composite (spanning two columns) fill row two.
        fields.setLayout(new GridLayout(4, false));
        queryText = createField(fields, "Query:", "");
        queryInput = queryText;
        projectionText = createField(fields, "Projection:", "");
        sortText = createField(fields, "Sort:", "");
        Composite skipLimit = new Composite(fields, SWT.NONE);
        skipLimit.setLayout(new GridLayout(4, false));
        skipLimit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        skipText = createField(skipLimit, "Skip:", "0");
        limitText = createField(skipLimit, "Limit:", DEFAULT_LIMIT);

        // Both key adapters on the query field react to Enter by scheduling queryAction; the
        // second one also opens recent queries on Down arrow.
        queryText.addKeyListener(new QueryEnterKeyAdapter(this));
        queryText.addKeyListener(new QueryFieldKeyAdapter(this));
        queryText.addFocusListener(new QueryFocusListener(this));
        queryText.addModifyListener(new QueryTextModifyListener(this));
        projectionText.addKeyListener(new ProjectionEnterKeyAdapter(this));
        projectionText.addKeyListener(new ProjectionFieldKeyAdapter(this));
        projectionText.addFocusListener(new ProjectionFocusListener(this));
        projectionText.addModifyListener(new QueryTextModifyListener(this));
        // Sort, skip and limit only run the query on Enter and report edits; they have no
        // Down-arrow or focus handling.
        for (Text text : new Text[] {sortText, skipText, limitText})
        {
            text.addKeyListener(new QueryEnterKeyAdapter(this));
            text.addModifyListener(new QueryTextModifyListener(this));
        }

        toolBar = new ToolBar(this, SWT.FLAT | SWT.RIGHT);
        toolBar.addFocusListener(new TopLevelFocusAdapter(this));
        createItem(SWT.PUSH, "Run", "Run the query (Enter)").addSelectionListener(new RunSelectionAdapter(this));
        // The menu's parent is the shell, not this panel, so disposing the panel does not dispose
        // it; the dispose listener below does that.
        recentMenu = new Menu(getShell(), SWT.POP_UP);
        dropdownItem = createItem(SWT.DROP_DOWN, "Recent", "Recent queries (Down arrow)");
        dropdownItem.addSelectionListener(new DropdownSelectionAdapter(this, recentMenu));
        createItem(SWT.PUSH, "Reset", "Clear the query and run it").addSelectionListener(new ResetSelectionAdapter(this));
        createItem(SWT.PUSH, "Refresh", "Load the shown query again").addSelectionListener(new RefreshSelectionAdapter(this));
        createItem(SWT.PUSH, "Stop", "Cancel the running query").addListener(SWT.Selection, e -> cancelCurrentOperation());
        new ToolItem(toolBar, SWT.SEPARATOR);
        createItem(SWT.PUSH, "View", "View the selected document").addSelectionListener(new ViewSelectionAdapter(this));
        createItem(SWT.PUSH, "Edit", "Edit the selected document").addSelectionListener(new EditSelectionAdapter(this));
        new ToolItem(toolBar, SWT.SEPARATOR);
        createItem(SWT.PUSH, "Find One", "Show the first matching document").addSelectionListener(new FindOneSelectionAdapter(this));
        createItem(SWT.PUSH, "Count", "Count the matching documents").addSelectionListener(new CountSelectionAdapter(this));
        createItem(SWT.PUSH, "Copy Query", "Copy the query as mongo shell code").addSelectionListener(new CopyQuerySelectionAdapter(this));
        new ToolItem(toolBar, SWT.SEPARATOR);
        Menu bookmarkMenu = new Menu(getShell(), SWT.POP_UP);
        bookmarkMenu.addMenuListener(new BookmarkMenuAdapter(this, bookmarkMenu));
        bookmarkItem = createItem(SWT.DROP_DOWN, "Bookmark", "Save bookmark");
        bookmarkItem.addSelectionListener(new SaveBookmarkSelectionAdapter(this, bookmarkMenu));

        // Frees both shell-owned pop-up menus when the panel goes away.
        addDisposeListener(e -> {
            recentMenu.dispose();
            bookmarkMenu.dispose();
        });

        statusLabel = new Label(this, SWT.NONE);
        statusLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // An empty prefix matches every entry, and with no queries yet run the menu gets its
        // disabled "No recent queries" item.
        fillRecentMenu("");
    }

    private static Text createField(Composite a_parent, String a_label, String a_value)
    {
        new Label(a_parent, SWT.NONE).setText(a_label);
        Text text = new Text(a_parent, SWT.BORDER | SWT.SINGLE);
        text.setText(a_value);
        GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
        // A small width hint, together with horizontal grab, lets the fields share the spare width
        // instead of sizing to their text.
        data.widthHint = 60;
        text.setLayoutData(data);
        return text;
    }

    private ToolItem createItem(int a_style, String a_text, String a_tooltip)
    {
        ToolItem item = new ToolItem(toolBar, a_style);
        item.setText(a_text);
        item.setToolTipText(a_tooltip);
        return item;
    }

    /**
     * Shows the server, user, database and collection in the connection strip.
     */
    public void showConnection()
    {
        applyConnectionTo(new ConnectionDisplay(dataSource.getConnection(), dataSource.getDatabase(), dataSource.getCollection()));
    }

    /**
     * A read-only panel neither edits nor inserts documents.
     */
    public void setReadOnly(boolean a_readOnly)
    {
        readOnly = a_readOnly;
    }

    /**
     * Runs the action after the delay; asking again before it ran runs it once.
     */
    void execute(Runnable a_action, int a_delay)
    {
        // timerExec runs the action on the UI thread after a_delay milliseconds; the key adapters
        // pass 0.
        getDisplay().timerExec(a_delay, a_action);
    }

    QuerySpec buildQuery() throws QueryException
    {
        int skip;
        int limit;
        try
        {
            // A blank skip or limit counts as 0. "12" gives 12, while "1.5" or "abc" raises
            // NumberFormatException, which becomes a QueryException. A negative number such as
            // "-5" parses and is passed on as it is.
            skip = skipText.getText().trim().isEmpty() ? 0 : Integer.parseInt(skipText.getText().trim());
            limit = limitText.getText().trim().isEmpty() ? 0 : Integer.parseInt(limitText.getText().trim());
        }
        catch (NumberFormatException ex)
        {
            throw new QueryException("Skip and limit must be whole numbers", ex);
        }
        // Only the filter is trimmed here; projection and sort are passed as typed.
        String query = queryText.getText().trim();
        return QuerySpec.forCollection(dataSource.getConnection(), dataSource.getDatabase(), dataSource.getCollection())
                        .withQuery(query, query)
                        .withProjection(projectionText.getText())
                        .withSort(sortText.getText())
                        .withSkip(skip)
                        .withLimit(limit);
    }

    public void runQuery()
    {
        // The action is scheduled through timerExec and can fire after the panel was disposed, so
        // it stops here then.
        if (isDisposed())
        {
            return;
        }
        QuerySpec query = buildQueryOrShowError();
        if (query != null)
        {
            // Only a query that built without error is remembered. An empty filter is stored as ""
            // and listed as "{}".
            remember(queryText.getText().trim());
            setDocumentSource(new LiveQuerySource(query), false);
        }
    }

    private QuerySpec buildQueryOrShowError()
    {
        try
        {
            return buildQuery();
        }
        catch (QueryException ex)
        {
            // The error goes both to the status label and to a dialog; callers treat null as "do
            // nothing".
            setStatus(ex.getMessage());
            ErrorDialogs.showError(getShell(), "Query", ex.getMessage());
            return null;
        }
    }

    public void refresh()
    {
        // With no source yet, a new one is built from the fields; otherwise the existing source is
        // reloaded, so field edits made since the last run are not applied.
        if (documentSource == null)
        {
            runQuery();
        }
        else
        {
            setDocumentSource(documentSource, false);
        }
    }

    public void resetQuery()
    {
        // Each field returns to its starting value (skip 0, limit 50) before the query runs.
        queryText.setText("");
        projectionText.setText("");
        sortText.setText("");
        skipText.setText("0");
        limitText.setText(DEFAULT_LIMIT);
        runQuery();
    }

    /**
     * Shows the first document that matches the query.
     */
    void runFindOne(boolean a_background)
    {
        QuerySpec query = buildQueryOrShowError();
        if (query != null)
        {
            // The limit is replaced with 1, so only the first match shows, whatever the Limit
            // field holds.
            setDocumentSource(new LiveQuerySource(query.withLimit(1)), false);
        }
    }

    /**
     * Counts the documents that match the query, as a background op when asked.
     */
    void runCount(boolean a_background)
    {
        QuerySpec query = buildQueryOrShowError();
        if (query != null)
        {
            setStatus("Counting...");
            // The work counts the matches and returns a follow-up that shows the number; the
            // status reads "Counting..." until then.
            start(() -> {
                long count = query.count();
                return () -> setStatus("Count: " + count);
            }, a_background);
        }
    }

    /**
     * Copies the query as mongo shell code to the clipboard.
     */
    void copyQuery()
    {
        QuerySpec query = buildQueryOrShowError();
        if (query == null)
        {
            return;
        }
        ShellJsonWriter writer = ShellJsonWriter.getInstance();
        // For collection users with filter F, no projection, sort S, skip 0 and limit 50 this
        // builds db.getCollection("users").find(F).sort(S).limit(50).
        StringBuilder code = new StringBuilder("db.getCollection(\"" + dataSource.getCollection() + "\").find(" + writer.write(query.getQuery()));
        // An empty projection is left out, so find then takes only the filter.
        if (query.getProjection() != null && !query.getProjection().keySet().isEmpty())
        {
            code.append(", ").append(writer.write(query.getProjection()));
        }
        code.append(")");
        if (query.getSort() != null && !query.getSort().keySet().isEmpty())
        {
            code.append(".sort(").append(writer.write(query.getSort())).append(")");
        }
        // Skip and limit of 0 mean "none", so their calls are left out.
        code.append(query.getSkip() > 0 ? ".skip(" + query.getSkip() + ")" : "");
        code.append(query.getLimit() > 0 ? ".limit(" + query.getLimit() + ")" : "");
        // A Clipboard holds native resources, so it is created for this copy and disposed once the
        // text is set.
        Clipboard clipboard = new Clipboard(getDisplay());
        clipboard.setContents(new Object[] {code.toString()}, new Transfer[] {TextTransfer.getInstance()});
        clipboard.dispose();
        setStatus("Query copied to the clipboard");
    }

    private static void remember(String a_query)
    {
        // Removing any earlier copy first keeps entries unique and moves a repeated query to the
        // front: [b, a] after remembering a becomes [a, b].
        recentQueries.remove(a_query);
        recentQueries.add(0, a_query);
        if (recentQueries.size() > 20)
        {
            // At 21 entries the oldest, at index 20, is dropped, keeping the cap at 20.
            recentQueries.remove(20);
        }
    }

    private void fillRecentMenu(String a_prefix)
    {
        // Old items are disposed first, because the menu is refilled in place.
        for (MenuItem item : recentMenu.getItems())
        {
            item.dispose();
        }
        for (String query : recentQueries)
        {
            // Case-sensitive prefix match against the text passed in.
            if (query.startsWith(a_prefix))
            {
                MenuItem item = new MenuItem(recentMenu, SWT.NONE);
                item.setText(query.isEmpty() ? "{}" : query);
                // Choosing an entry replaces only the query field; projection, sort, skip and
                // limit keep their values before the query runs.
                item.addListener(SWT.Selection, e -> {
                    queryText.setText(query);
                    runQuery();
                });
            }
        }
        // A disabled placeholder keeps the pop-up from being empty when nothing matches.
        if (recentMenu.getItemCount() == 0)
        {
            MenuItem item = new MenuItem(recentMenu, SWT.NONE);
            item.setText("No recent queries");
            item.setEnabled(false);
        }
    }

    /**
     * Pops up the recent queries that start with the prefix below the drop-down item.
     */
    void showRecentQueries(String a_prefix)
    {
        fillRecentMenu(a_prefix);
        Rectangle rect = dropdownItem.getBounds();
        // The item's bounds are relative to the toolbar, so its bottom-left corner (y plus height)
        // is converted to display coordinates to place the menu just below it.
        Point pt = toolBar.toDisplay(new Point(rect.x, rect.y + rect.height));
        recentMenu.setLocation(pt.x, pt.y);
        recentMenu.setVisible(true);
    }

    Bookmark createBookmark()
    {
        return getQueryFields();
    }

    /**
     * @return The query fields as an unnamed bookmark.
     */
    public Bookmark getQueryFields()
    {
        // The name is null and every field is trimmed, unlike buildQuery, which trims only the
        // filter.
        return new Bookmark(null, queryText.getText().trim(), projectionText.getText().trim(), sortText.getText().trim(),
                            skipText.getText().trim(), limitText.getText().trim());
    }

    /**
     * Puts the bookmark's query into the fields and runs it.
     */
    void loadBookmark(Bookmark a_bookmark)
    {
        setQueryFields(a_bookmark);
        runQuery();
    }

    public void setQueryFields(Bookmark a_bookmark)
    {
        queryText.setText(a_bookmark.getQuery());
        projectionText.setText(a_bookmark.getProjection());
        sortText.setText(a_bookmark.getSort());
        skipText.setText(a_bookmark.getSkip());
        limitText.setText(a_bookmark.getLimit());
    }

    /**
     * Shows on the bookmark item whether the query is a stored bookmark; with null the fields are
     * looked up.
     */
    void applyBookmarkChanges(Bookmark a_bookmark)
    {
        // Null means "use the current fields". The label shows the name of the first stored
        // bookmark equal to the one given, or plain "Bookmark".
        Bookmark stored = bookmarkStore.find(a_bookmark == null ? createBookmark() : a_bookmark);
        bookmarkItem.setText(stored == null ? "Bookmark" : "Bookmark: " + stored.getName());
        bookmarkItem.setToolTipText(stored == null ? "Save bookmark" : "Bookmarked as " + stored.getName());
        // The item's text length changes, so the toolbar and panel are laid out again.
        layout(true, true);
    }

    DocumentSelection getSelection()
    {
        return docsView.getSelection();
    }

    /**
     * @return true (after telling the user) when the documents are read-only.
     */
    boolean checkReadOnly(String a_what)
    {
        // Callers get the flag back, and the user has already been told when it is true.
        if (readOnly)
        {
            InfoDialog.openInformation(getShell(), "Read-only", "The documents of a view are read-only: no " + a_what + ".");
        }
        return readOnly;
    }

    public void viewDocument()
    {
        DBObject document = docsView.getSelectedDocument();
        StringBuilder json = new StringBuilder();
        // The selected document is written as shell-style JSON for the read-only dialog.
        ShellJsonWriter.getInstance().write(document, json, JsonWriteMode.FIELD_VALUE_ONLY);
        new DocumentDialog(getShell(), "View Document", json.toString(), false).open();
    }

    /**
     * Opens the selected document for editing and saves it to the collection.
     */
    public void editDocument()
    {
        DBObject document = docsView.getSelectedDocument();
        StringBuilder json = new StringBuilder();
        ShellJsonWriter.getInstance().write(document, json, JsonWriteMode.FIELD_VALUE_ONLY);
        DocumentDialog dialog = new DocumentDialog(getShell(), "Edit Document", json.toString(), true);
        // Cancel leaves the collection untouched.
        if (dialog.open() != Window.OK)
        {
            return;
        }
        try
        {
            // Parse errors are reported with their line and column; Mongo errors are shown with
            // the exception.
            DBObject edited = new ShellJsonParser().parse(dialog.getJson());
            DBCollection collection = dataSource.getConnection().getDB(dataSource.getDatabase()).getCollection(dataSource.getCollection());
            // DBCollection.save inserts a document without _id and otherwise replaces or upserts
            // the one with the same _id.
            collection.save(edited);
            // Reloads so the list shows the saved version.
            refresh();
        }
        catch (JsonParseException ex)
        {
            ErrorDialogs.showError(getShell(), "Edit Document", ex.getMessage() + " at line " + ex.getLine() + ", col " + ex.getColumn());
        }
        catch (MongoException ex)
        {
            ErrorDialogs.showError(getShell(), "Edit Document", ex.getMessage(), ex);
        }
    }
}
