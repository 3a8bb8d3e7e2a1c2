package t3.utils.widgets.editor;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

import app.utils.ScriptFileEditor;
import app.utils.gui.TextAccessor;
import app.utils.gui.TextControlAccessor;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ServerConnection;
import t3.utils.state.State;
import t3.utils.state.StatefulTab;
import t3.utils.state.TabDescriptor;
import t3.utils.widgets.WidgetUtils;

/**
 * Base of the editor tabs that work on one connection: the connection, server version checks,
 * saving and restoring the state of registered controls, and the tab title's modified mark.
 */
public abstract class EditorComposite extends Composite implements StatefulTab {

    private ServerConnection connection;

    private final Map<String, Control> stateControls = new LinkedHashMap<>();

    private static final TextAccessor TEXT = new TextControlAccessor();

    protected EditorComposite(final Composite parent, final int style, final ServerConnection connection) {
        super(parent, style);
        this.connection = connection;
    }

    public ServerConnection getConnection() {
        return connection;
    }

    /** True without a connection (a restored editor before it reconnects), so every option is built. */
    public boolean isServerVersionAtLeast(final int major, final int minor) {
        return connection == null || connection.isVersionAtLeast(major, minor);
    }

    /** A text field or check box whose value is saved and restored under key. */
    protected void registerStateControl(final Control control, final String key) {
        stateControls.put(key, control);
    }

    protected void saveEditorState(final State state) {
        state.set("editorId", UUID.randomUUID().toString());
    }

    protected void saveControlStates(final State state) {
        stateControls.forEach((key, control) -> {
            if (control instanceof Text) {
                state.set("control." + key, TEXT.getControlContents(control));
            } else if (control instanceof Button) {
                state.set("control." + key, ((Button) control).getSelection());
            }
        });
    }

    protected void restoreControlStates(final State state) {
        stateControls.forEach((key, control) -> {
            final Object value = state.get("control." + key);
            if (control instanceof Text && value instanceof String) {
                TEXT.setControlContents(control, (String) value);
            } else if (control instanceof Button && value instanceof Boolean) {
                ((Button) control).setSelection((Boolean) value);
            }
        });
    }

    protected void saveConnectionState(final State state) {
        if (connection != null) {
            state.set("connectionId", connection.getConfigId().toString());
        }
    }

    /**
     * Takes the saved connection, an open one or a new one, and hands it to onConnected on the UI
     * thread.
     */
    protected void restoreConnection(final State state, final Consumer<ServerConnection> onConnected) {
        final String id = (String) state.get("connectionId");
        if (id == null) {
            return;
        }
        final ListenableFuture<? extends ServerConnection> future = ConnectionManager.getInstance().reuseOrConnect(UUID.fromString(id));
        if (future != null) {
            future.addListener(() -> getDisplay().asyncExec(() -> {
                try {
                    if (!isDisposed()) {
                        connection = future.get();
                        onConnected.accept(connection);
                    }
                } catch (final Exception e) {
                    // the connection manager tells the user
                }
            }), MoreExecutors.directExecutor());
        }
    }

    /** Called on a restored editor before its controls get their saved values. */
    protected void prepareRestoredEditor() {
        updateTabState();
    }

    /** Called once the editor is built and placed in its tab. */
    public void initializeEditor() {
        updateTabState();
    }

    /** Marks the tab title with "*" while a script editor has unsaved changes. */
    public void updateTabState() {
        final CTabItem item = WidgetUtils.getTabItem(this);
        if (item == null || item.isDisposed()) {
            return;
        }
        final String title = item.getText().startsWith("*") ? item.getText().substring(1) : item.getText();
        final boolean dirty = this instanceof ScriptFileEditor && ((ScriptFileEditor) this).getFileName() != null
                && ((ScriptFileEditor) this).needsSave();
        item.setText(dirty ? "*" + title : title);
    }

    public abstract State saveState();

    /** The state the window keeps for the next start, when the editor's state is a tab's. */
    @Override
    public TabDescriptor getState() {
        final State state = saveState();
        return state instanceof TabDescriptor ? (TabDescriptor) state : null;
    }

    /** A restored editor is complete when built. */
    @Override
    public void initialize() {
    }

    /** Asked before the tab closes. */
    public boolean canClose() {
        return true;
    }

} // EditorComposite
