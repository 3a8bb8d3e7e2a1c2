/*
 * Base for tabs tied to a target and a source connection. It saves both connections, as config id
 * strings, and the texts of registered combos into a State, and restores them later. Subclasses
 * register controls under keys; saveControls and saveConnections write the values, and
 * restoreControls and the restore*Connection methods read them back. Connections are reopened
 * through ConnectionManager and handed to the caller on the display thread once their future
 * succeeds.
 */
package t3.utils.swt.tabs;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;

import com.google.common.util.concurrent.ListenableFuture;

import app.utils.FutureUtils;
import t3.tasks.ui.TaskToolbar;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionManager;
import t3.utils.state.State;
import t3.utils.state.StatefulTab;
import t3.utils.swt.SwtUtils;

/**
 * A tab working with a target and a source connection. It keeps both, saves them and its
 * registered controls into a state and restores them from one.
 */
public abstract class BaseConnectionTab extends Composite implements StatefulTab {

    private Connection targetConnection;
    private Connection sourceConnection;
    /**
     * Maps each key to its control, in registration order; each key forms the state key "control."
     * + key.
     */
    private final Map<String, Control> controls = new LinkedHashMap<>();

    protected BaseConnectionTab(Composite parent, int style, Connection targetConnection, Connection sourceConnection) {
        super(parent, style);
        this.targetConnection = targetConnection;
        this.sourceConnection = sourceConnection;
    }

    /** Called once the tab is built. */
    @Override
    public void initialize() {
        updateTaskState();
        layout(true, true);
    }

    public Connection getSourceConnection() {
        return sourceConnection;
    }

    protected void storeSourceConnection(Connection connection) {
        sourceConnection = connection;
    }

    protected void storeTargetConnection(Connection connection) {
        targetConnection = connection;
    }

    /** Shows the current problems of the task in the tab's task toolbar. */
    protected void updateTaskState() {
        // Only direct children are searched for task toolbars.
        for (Control child : getChildren()) {
            if (child instanceof TaskToolbar) ((TaskToolbar) child).refresh();
        }
    }

    protected void registerControl(Control control, String key) {
        controls.put(key, control);
    }

    protected void saveControls(State state) {
        controls.forEach((key, control) -> {
            // Only combos are saved, as their text; other registered controls are ignored.
            if (control instanceof Combo) state.set("control." + key, ((Combo) control).getText());
        });
    }

    /** Sets the saved texts back; a combo also tells its selection listeners. */
    protected void restoreControls(State state) {
        controls.forEach((key, control) -> {
            Object text = state.get("control." + key);
            if (control instanceof Combo && text != null) {
                Combo combo = (Combo) control;
                // indexOf gives -1 for a text that is no longer an item, and SWT ignores an
                // out-of-range select, so the old selection stays.
                combo.select(combo.indexOf((String) text));
                // Fires a Selection event so the same listeners run as for a user's choice.
                combo.notifyListeners(SWT.Selection, new Event());
            }
        });
    }

    protected void saveConnections(State state) {
        // A null connection writes no key, so restoring it later does nothing.
        if (targetConnection != null) state.set("targetConnection", targetConnection.getConfigId().toString());
        if (sourceConnection != null) state.set("sourceConnection", sourceConnection.getConfigId().toString());
    }

    protected void restoreTargetConnection(State state, Consumer<Connection> consumer) {
        restoreConnection((String) state.get("targetConnection"), connection -> {
            // The connection is stored first, so the field is current when the consumer runs.
            storeTargetConnection(connection);
            consumer.accept(connection);
        });
    }

    protected void restoreSourceConnection(State state, Consumer<Connection> consumer) {
        restoreConnection((String) state.get("sourceConnection"), connection -> {
            storeSourceConnection(connection);
            consumer.accept(connection);
        });
    }

    /** Opens the saved connection (or takes it when open) and hands it over on the UI thread. */
    private void restoreConnection(String id, Consumer<Connection> consumer) {
        if (id == null) return;
        // UUID.fromString throws IllegalArgumentException for a malformed id.
        ListenableFuture<? extends Connection> future = ConnectionManager.getInstance().reuseOrConnect(UUID.fromString(id));
        if (future == null) return;
        // asyncExec skips the call when the display is gone, and the tab may be disposed before
        // the queued code runs.
        FutureUtils.onSuccess(future, connection -> SwtUtils.asyncExec(getDisplay(), () -> {
            if (!isDisposed()) consumer.accept(connection);
        }));
    }
}
