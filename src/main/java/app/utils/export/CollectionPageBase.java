/*
 * Wizard page base for choosing a collection: a read-only connection list and editable database
 * and collection fields. Picking a connection fills the database list from it; picking a database
 * fills the collection list. Validation needs all three and, when mustExist is set, a collection
 * already in the list. The choice is returned as a CollectionTarget built from the current texts.
 */
package app.utils.export;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ServerConnection;
import t3.utils.gui.wizard.BaseWizardPage;
import t3.utils.naming.ControlNamer;

/**
 * Chooses a collection on one of the open connections; the database and collection may be typed.
 */
public abstract class CollectionPageBase extends BaseWizardPage {

	private final ConnectionManager connectionManager;
	private final boolean mustExist;
	/**
	 * Snapshot taken when the content is built; combo positions index into this list, so both keep
	 * the same order.
	 */
	private List<ServerConnection> connections;
	private Combo connectionCombo, databaseCombo, collectionCombo;

	protected CollectionPageBase(final String title, final ConnectionManager connectionManager, final boolean mustExist,
			final ControlNamer controlIdentifier) {
		super(title, controlIdentifier);
		this.connectionManager = connectionManager;
		this.mustExist = mustExist;
	}

	@Override
	protected void createContent(final Composite parent) {
		final Composite grid = new Composite(parent, SWT.NONE);
		grid.setLayout(new GridLayout(2, false));
		grid.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		connectionCombo = combo(grid, "Connection:", SWT.READ_ONLY, "targetConnection");
		databaseCombo = combo(grid, "Database:", SWT.NONE, "targetDatabase");
		collectionCombo = combo(grid, "Collection:", SWT.NONE, "targetCollection");
		// The combo items are added in list order, which getConnection relies on.
		connections = connectionManager.getOpenConnections();
		connections.forEach(c -> connectionCombo.add(c.getDisplayName()));
		connectionCombo.addListener(SWT.Selection, e -> {
			databaseCombo.setItems(getConnection().getDatabaseNames().toArray(new String[0]));
		});
		// Selection fires when an item is chosen from the list, so typing a database name does not
		// reload collections.
		databaseCombo.addListener(SWT.Selection, e -> {
			// Skipped when no connection is chosen or the database text is empty.
			if (getConnection() != null && !databaseCombo.getText().isEmpty()) {
				collectionCombo.setItems(getConnection().getCollectionNames(databaseCombo.getText()).toArray(new String[0]));
			}
		});
		// indexOf gives -1 when the selected connection is not among the open ones, and Math.max
		// then picks the first.
		final int selected = connections.indexOf(connectionManager.getSelectedConnection());
		if (!connections.isEmpty()) {
			connectionCombo.select(Math.max(selected, 0));
			// select does not send a Selection event, so it is fired here to load databases for
			// the preselected connection.
			connectionCombo.notifyListeners(SWT.Selection, null);
		}
	}

	private Combo combo(final Composite parent, final String label, final int style, final String key) {
		new Label(parent, SWT.NONE).setText(label);
		final Combo combo = new Combo(parent, SWT.BORDER | style);
		combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// The combo is registered under key with the page's control namer.
		getControlIdentifier().register(combo, key);
		return combo;
	}

	private ServerConnection getConnection() {
		final int index = connectionCombo.getSelectionIndex();
		// An index of -1 means nothing is chosen and gives null.
		return index < 0 ? null : connections.get(index);
	}

	@Override
	public String validatePage() {
		if (getConnection() == null || databaseCombo.getText().trim().isEmpty()
				|| collectionCombo.getText().trim().isEmpty()) {
			// Blank or whitespace-only names count as missing.
			return "Please choose the target connection, database and collection.";
		}
		// The trimmed text must equal an item of the collection list: with "users" listed, " users
		// " passes and "Users" does not.
		if (mustExist && collectionCombo.indexOf(collectionCombo.getText().trim()) < 0) {
			return "The collection does not exist.";
		}
		// An empty return means the page is valid.
		return "";
	}

	public CollectionTarget getSelectedCollection() {
		// The chosen ServerConnection is passed on as a Connection, with trimmed names; null when
		// no connection is chosen.
		return getConnection() == null ? null : new CollectionTarget((Connection) getConnection(),
				databaseCombo.getText().trim(), collectionCombo.getText().trim());
	}

	public CollectionTarget getTargetNamespace() {
		// Gives the same target as getSelectedCollection.
		return getSelectedCollection();
	}
}
