/*
 * A tab that lists the documents of a database view with editing actions switched off. A new tab
 * is built through create(), which calls initialize() after the constructor has stored the view
 * node. A restored tab is rebuilt from a ViewTabDescriptor: query options, column layout and view
 * mode are restored at once, and the view node is looked up in the callback passed to
 * restoreConnection. The docs view's editing options are switched off each time the view is
 * fetched or its menu is built, and every DocsViewListener callback does nothing.
 * buildQueryState() writes state under the same query.database and query.collection keys that the
 * state constructor reads back.
 */
package t3.dataman.ui;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.state.TabDescriptor;
import t3.utils.state.TabParameters;
import t3.utils.widgets.DocsViewListener;
import org.eclipse.jface.layout.GridDataFactory;
import t3.utils.widgets.tabs.AppTabItem;
import t3.utils.model.events.ModelEvent;
import t3.utils.connman.ServerConnection;
import t3.utils.connman.ViewNode;
import t3.utils.docsview.DocsView;
import t3.utils.docsview.FieldEditMode;
import t3.utils.document.DocumentField;
import t3.utils.document.FieldType;
import app.utils.gui.Icons;
import app.utils.gui.WidgetFactory;

public final class ViewTab extends TabBase implements DocsViewListener {
	

	/**
	 * Set directly by the first constructor; in a restored tab it stays null until the
	 * restoreConnection callback looks it up.
	 */
	ViewNode viewNode;

	/**
	 * The same string that ViewTabDescriptor.getType() returns.
	 */
	final private static String VIEW_TYPE = "ViewTab";

	
	/**
	 * initialize() runs only after construction is complete, so viewNode is already set when it
	 * runs.
	 */
	public static ViewTab create(
			final org.eclipse.swt.widgets.Composite parent, 
			final AppWindow appWindow, 
			final ServerConnection connection,
			final AppTabItem tabItem,
			final String database,
			final ViewNode viewNode) {
		final ViewTab vt = new ViewTab(parent, appWindow, connection, tabItem, database, viewNode);
		vt.initialize();

		return vt;
	}

	/**
	 * constructor for initial tab creation
	 */
	public ViewTab(
			final org.eclipse.swt.widgets.Composite parent, 
			final AppWindow appWindow, 
			final ServerConnection connection,
			final AppTabItem tabItem,
			final String database,
			final ViewNode viewNode) {
		// The view node's name is passed where the state constructor passes the saved
		// query.collection value, and buildQueryState saves it under that key.
		super(parent, appWindow, connection, tabItem, database, viewNode.name);

		this.viewNode = viewNode;

	}

	/**
	 * constructor from state
	 */
	ViewTab(final ViewTabDescriptor tabDescriptor,
			final TabParameters params) {

		// No connection is passed here; restoreConnection below supplies it later, and until then
		// getViewNode() returns null.
		super((org.eclipse.swt.widgets.Composite) params.get("parent"), 
				(AppWindow) params.get("appWindow"), 
				null, 
				(AppTabItem) params.get("tabItem"), 
				(String) tabDescriptor.get("query.database"), 
				(String) tabDescriptor.get("query.collection"));


		isNewTab = false;

		// The restore steps follow the same order as the matching save calls in buildQueryState.
		restoreQueryOptions(tabDescriptor);

		restoreColumnLayout(tabDescriptor);

		restoreViewMode(tabDescriptor);

		restoreConnection(tabDescriptor, connection -> {
			// Finds the view by the restored database and collection name, then updates the title
			// and redraws the parent so the tab shows what was found.
			this.viewNode = connection.findViewNode(this.getDatabase(), getCollectionName());
			updateTitle();

			this.getParent().redraw();
		});	

	}

	@Override
	protected void onModelEvent(final ModelEvent value) {
		// no op
	}	

	public ViewNode getViewNode() {
		return viewNode;
	}


	/**
	 * Returns the docsview.
	 */
	@Override
	public DocsView getDocsView() {
		final DocsView dv = super.getDocsView();

		// Each fetch switches the editing actions off again before the docs view is handed out.
		disableDocsViewOptions(dv);

		return dv;
	}

	@Override
	protected void buildMenu(
			final Menu menu,
			final DocsView view) {
		// The options are switched off before the base class builds the menu, so the base builder
		// sees them as already disabled.
		disableDocsViewOptions(view);

		super.buildMenu(menu, view);
	}

	/**
	 * Turns off fifteen actions that would change data: cutting, deleting, editing, type
	 * conversions, adding fields and creating new or copied documents.
	 */
	private void disableDocsViewOptions(final DocsView view) {
		view.setCutFieldEnabled(false);
		view.setCutValueEnabled(false);
		view.setDeleteFieldEnabled(false);
		view.setDeleteValueEnabled(false);
		view.setEditValueEnabled(false);
		view.setConvertFieldToNumberEnabled(false);
		view.setConvertToInt32Enabled(false);
		view.setConvertToInt64Enabled(false);
		view.setDeleteArrayElementEnabled(false);
		view.setConvertToObjectIdEnabled(false);
		view.setConvertToRegexEnabled(false);
		view.setDeleteKeyEnabled(false);
		view.setNewEmptyDocumentEnabled(false);
		view.setNewDocumentCopyEnabled(false);
		view.setAddFieldEnabled(false);

	}

	@Override
	protected void createViewPanel(final Composite parent) {
		viewPanel = ViewFactory.create(parent, PanelType.View);
	}


	/**
	 * creates the toolbars
	 */
	@Override
	protected void createToolbars() {
		{
			// view

			// parent panel
			toolbarPanel.setLayout(WidgetFactory.createGridLayout(4));

			// separator
			{
				final Label separator = new Label(toolbarPanel, SWT.SEPARATOR | SWT.VERTICAL);
				// An 8 by 16 pixel size hint gives the vertical separator a fixed width and
				// height, centred vertically and not growing.
				separator.setLayoutData(GridDataFactory.fillDefaults().hint(8, 16).align(SWT.FILL, SWT.CENTER).grab(false, false).create());
			} // separator

			// refresh item
			{
				final ToolBar toolbar = new ToolBar(toolbarPanel, SWT.FLAT);
				toolbar.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(false, false).create());

				final ToolItem refreshItem = new ToolItem(toolbar, SWT.PUSH);
				refreshItem.setImage(Icons.getImage("/t3/utils/fc/16x16/arrow_refresh.png"));
				refreshItem.setToolTipText("Refresh");
				refreshItem.addSelectionListener(new RefreshListener(this));

			} // refresh item


			// separator
			{
				final Label separator = new Label(toolbarPanel, SWT.SEPARATOR | SWT.VERTICAL);
				separator.setLayoutData(GridDataFactory.fillDefaults().hint(8, 16).align(SWT.FILL, SWT.CENTER).grab(false, false).create());
			} // separator

			// view document item
			{
				final ToolBar toolbar = new ToolBar(toolbarPanel, SWT.FLAT);
				toolbar.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(false, false).create());

				final ToolItem viewItem = new ToolItem(toolbar, SWT.PUSH);
				viewItem.setImage(Icons.getImage("/t3/utils/fc/docsview/16x16/json-view_tz.png"));
				viewItem.setToolTipText("View Document (F3)");
				// The listener applies pending changes first and shows a dialog instead of a
				// document when nothing is selected.
				viewItem.addSelectionListener(new ViewDocumentListener(this));
			} // view document item
		} // view
	}


	/**
	 * adds the edit view item
	 */
	@Override
	protected void addEditViewItem(final Composite parent) {
		// The base items are added first, and then this tab adds its own edit-view item.
		super.addEditViewItem(parent);

		{
			((GridLayout) parent.getLayout()).numColumns++;

			// The parent's grid gains one column just above, which requires parent to use a
			// GridLayout or the cast throws; index 0 places the edit-view item before the
			// toolbar's other items.
			final ToolItem item = new ToolItem(getToolBar(), SWT.PUSH, 0);
			item.setImage(Icons.getImage("/t3/utils/fc/connection/16x16/edit_view_tz.png"));
			item.setToolTipText("Edit view");
			item.addSelectionListener(new EditViewListener(this));
		}

	}

	@Override
	public void applyChanges() {
		// Pending field edits are finished before the view editor applies its changes with this
		// tab's shell.
		finishEditing();

		getViewEditor().apply(getShell());
	}

	@Override
	public Color getColor() {
		// With no connection entry there is nothing to read a colour from, so null is returned;
		// otherwise the colour is looked up under the $Views group of this database and view name.
		if (getConnectionEntry() == null) {
			return null;
		}

		return getConnectionEntry().getColorSettings().getColor(getDatabase(), "$Views", getCollectionName());
	}


	/**
	 * This callback and all the listener callbacks after it do nothing, so docs-view requests to
	 * edit, insert, delete, import, export, refresh, expand or collapse cause no action in this
	 * tab.
	 */
	@Override
	public void onFieldSelected(final DocumentField f,
			final List collPathThis,
			final int selectedCount,
			final String serverVersion,
			final FieldType ft,
			final Object value,
			final FieldEditMode type) {
		// no op

	}

	@Override
	public void onFieldTextChanged(final DocumentField f,
			final String text) {
		// no op

	}    


	@Override
	public void onFieldValueChanged(final DocumentField f,
			final FieldType ft,
			final Object value) {
		// no op

	}

	@Override
	public void onInsertDocument() {
		// no op

	}

	@Override
	public void onEditDocument() {
		// no op

	}

	@Override
	public void onDeleteDocuments() {
		// no op

	}

	@Override
	public void onCloneDocument() {
		// no op

	}

	@Override
	public void onCopyDocuments() {
		// no op

	}

	@Override
	public void onPasteDocuments() {
		// no op

	}

	@Override
	public void onExportDocuments() {
		// no op

	}

	@Override
	public void onImportDocuments() {
		// no op

	}

	@Override
	public void onAddField() {
		// no op

	}

	@Override
	public void onRemoveField() {
		// no op

	}

	@Override
	public void onRefreshRequested() {
		// no op

	}

	@Override
	public void onValidateDocuments() {
		// no op

	}

	@Override
	public void onExpandAll(final boolean fileRoot) {
		// no op

	}
	

	@Override
	public void onCollapseAll(final boolean fileRoot) {
		// no op

	}

	@Override
	protected boolean allowsEdit() {
		return true;
	}


	/**
	 * Collects the tab's state into a new descriptor; the two query keys set at the end are the
	 * ones the state constructor reads back.
	 */
	public final ViewTabDescriptor buildQueryState() {
		final ViewTabDescriptor descriptor = new ViewTabDescriptor();

		saveTabInfo(descriptor);

		saveQueryOptions(descriptor);

		saveColumnLayout(descriptor);

		saveViewMode(descriptor);

		saveConnection(descriptor);

		descriptor.set("query.database", this.getDatabase());
		descriptor.set("query.collection", this.getCollectionName());

		return descriptor;

	}

	@Override
	public TabDescriptor getState() {
		// Saved state is always a fresh ViewTabDescriptor, so restoring it goes back through
		// ViewTabDescriptor.createTab and the state constructor.
		return buildQueryState();
	}


}
