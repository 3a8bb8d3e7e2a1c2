/*
 * A three-row form that chooses an import target: a saved connection from a read-only list, then a
 * database and a collection that may be picked or typed. Picking a connection opens it, or reuses
 * it, asynchronously; when it arrives, setConnection lists its databases and, for the typed
 * database, its collections. The setting flag is raised around every change made by code, so the
 * Modify events those changes fire neither refill the collections nor reach the change listener.
 * Only user edits notify the change listener, while the connection listener hears of each
 * connection taken.
 */
package t3.utils.export.importui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import com.google.common.util.concurrent.ListenableFuture;

import app.utils.FutureUtils;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionEntry;
import t3.utils.connman.ConnectionManager;
import t3.utils.swt.SwtUtils;

/**
 * Picks the target of an import: a saved connection (opened when picked), a database and a
 * collection, both of which may be new. Only edits by the user reach the change listener.
 */
class TargetConnectionSelector extends Composite {

    private final Combo connectionCombo;
    private final Combo databaseCombo;
    private final Combo collectionCombo;
    /**
     * Kept in the same order as the connection combo's items, so a combo index maps straight to an
     * entry and back.
     */
    private final List<ConnectionEntry> entries = new ArrayList<>();
    private Connection connection;
    /**
     * No-op defaults, so changed() and setConnection never need a null check.
     */
    private Runnable changeListener = () -> { };
    private Consumer<Connection> connectionListener = c -> { };
    /**
     * True while code itself changes the combos.
     */
    private boolean setting;

    private TargetConnectionSelector(Composite parent, int style) {
        super(parent, style);
        setLayout(new GridLayout(2, false));
        setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        connectionCombo = addCombo("Target Connection:", SWT.READ_ONLY);
        databaseCombo = addCombo("Target Database:", SWT.DROP_DOWN);
        collectionCombo = addCombo("Target Collection:", SWT.DROP_DOWN);

        entries.addAll(ConnectionManager.getInstance().getSavedConnections());
        entries.forEach(entry -> connectionCombo.add(entry.getDisplayName(true)));

        connectionCombo.addListener(SWT.Selection, e -> {
            // The connection arrives later, so changed() fires at once, while getConnection may
            // still return the previous connection or null.
            connect(entries.get(connectionCombo.getSelectionIndex()).getId());
            changed();
        });
        databaseCombo.addListener(SWT.Modify, e -> {
            // Typing a database name refreshes the collection list; changes made by setConnection
            // or setDatabase skip it here and refresh explicitly.
            if (!setting) fillCollections();
            changed();
        });
        collectionCombo.addListener(SWT.Modify, e -> changed());
    }

    static TargetConnectionSelector create(Composite parent, int style) {
        return new TargetConnectionSelector(parent, style);
    }

    private Combo addCombo(String text, int style) {
        new Label(this, SWT.NONE).setText(text);
        Combo combo = new Combo(this, SWT.BORDER | style);
        combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        return combo;
    }

    private void changed() {
        if (!setting) changeListener.run();
    }

    void setChangeListener(Runnable changeListener) {
        this.changeListener = changeListener;
    }

    void setConnectionListener(Consumer<Connection> connectionListener) {
        this.connectionListener = connectionListener;
    }

    /** Shows the saved connection as chosen and opens it (or takes it when open). */
    void selectConnection(UUID id) {
        // An id not among the saved entries leaves both the combo and the connection unchanged.
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).getId().equals(id)) {
                connectionCombo.select(i);
                connect(id);
            }
        }
    }

    private void connect(UUID id) {
        ListenableFuture<? extends Connection> future = ConnectionManager.getInstance().reuseOrConnect(id);
        // A null future ends the attempt silently; the combo keeps showing the pick.
        if (future == null) return;
        // The success callback is moved onto the UI thread, and skipped if the selector was
        // disposed meanwhile.
        FutureUtils.onSuccess(future, opened -> SwtUtils.asyncExec(getDisplay(), () -> {
            if (!isDisposed()) setConnection(opened);
        }));
    }

    /** Takes an open connection as the target and lists its databases. */
    void setConnection(Connection connection) {
        this.connection = connection;
        setting = true;
        // Selects the entry whose id matches the connection's configId; if none matches, the combo
        // keeps its current selection.
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).getId().equals(connection.getConfigId())) connectionCombo.select(i);
        }
        // The typed database is saved and put back around setItems, so replacing the list does not
        // lose it.
        String database = databaseCombo.getText();
        databaseCombo.setItems(connection.getDatabaseNames().toArray(new String[0]));
        databaseCombo.setText(database);
        setting = false;
        // Called after setting is cleared, because fillCollections returns early only on a missing
        // connection or database, and it sets and clears the flag itself.
        fillCollections();
        connectionListener.accept(connection);
    }

    private void fillCollections() {
        // Without an open connection or a database name there is nothing to list, and the
        // collection combo is left as it is.
        if (connection == null || databaseCombo.getText().isEmpty()) return;
        setting = true;
        String collection = collectionCombo.getText();
        collectionCombo.setItems(connection.getCollectionNames(databaseCombo.getText()).toArray(new String[0]));
        collectionCombo.setText(collection);
        setting = false;
    }

    void setDatabase(String database) {
        setting = true;
        databaseCombo.setText(database == null ? "" : database);
        setting = false;
        // Refreshing collections here lets a following setCollection, as ImportTabState does it,
        // show the restored name against the new list.
        fillCollections();
    }

    void setCollection(String collection) {
        setting = true;
        collectionCombo.setText(collection == null ? "" : collection);
        // Unlike setDatabase, this does not refresh any list.
        setting = false;
    }

    Connection getConnection() {
        return connection;
    }

    String getDatabase() {
        return databaseCombo.getText().trim();
    }

    String getCollection() {
        return collectionCombo.getText().trim();
    }

    /** The problems of the target, one message each. */
    Collection<String> validate() {
        // Empty when all three parts are present. With a connection and a database but a blank
        // collection, the single entry is "No target collection given".
        List<String> problems = new ArrayList<>();
        if (connection == null) problems.add("No target connection selected");
        if (getDatabase().isEmpty()) problems.add("No target database given");
        if (getCollection().isEmpty()) problems.add("No target collection given");
        return problems;
    }
}
