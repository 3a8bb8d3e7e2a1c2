package t3.utils.connman;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import org.apache.commons.io.FileUtils;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The program's connections: the saved connections and the recently used ones (kept in
 * connections.json in the settings folder ~/.t3dataman), the connections open in the main
 * window, and the connection manager dialog. Connections are opened off the UI thread.
 */
public class ConnectionManager {

    private static final int MAX_RECENT = 10;

    private static ConnectionManager instance;

    private final File file;
    private final List<ConnectionEntry> saved = new ArrayList<>();
    private final List<UUID> recent = new ArrayList<>();
    private final List<ServerConnection> open = new CopyOnWriteArrayList<>();
    private final Map<UUID, ListenableFuture<MongoConnection>> connecting = new ConcurrentHashMap<>();
    private final Events events = new Events();
    private final ListeningExecutorService executor = MoreExecutors.listeningDecorator(Executors.newCachedThreadPool(r -> {
        final Thread thread = new Thread(r, "connect");
        thread.setDaemon(true);
        return thread;
    }));
    private volatile ServerConnection selected;
    private Shell shell;

    public static synchronized ConnectionManager getInstance() {
        if (instance == null) {
            instance = new ConnectionManager(new File(System.getProperty("user.home"), ".t3dataman"));
        }
        return instance;
    }

    /** A manager keeping its file in the given settings folder. */
    ConnectionManager(File settingsFolder) {
        this.file = new File(settingsFolder, "connections.json");
        load();
    }

    /** The shell the manager's dialogs and error messages open on. */
    public void setShell(Shell shell) {
        this.shell = shell;
    }

    private Shell getShell() {
        return shell != null ? shell : Display.getDefault().getActiveShell();
    }

    public Events getEvents() {
        return events;
    }

    // saved and recent connections

    public synchronized List<ConnectionEntry> getSavedConnections() {
        return new ArrayList<>(saved);
    }

    /** The saved connection with this id, or null. */
    public synchronized ConnectionEntry find(UUID id) {
        for (ConnectionEntry entry : saved) {
            if (entry.getId().equals(id)) {
                return entry;
            }
        }
        return null;
    }

    public void addConnection(ConnectionEntry entry) {
        synchronized (this) {
            saved.add(entry);
            save();
        }
        events.fire(new ConnectionsChangedEvent());
    }

    public void removeConnection(ConnectionEntry entry) {
        synchronized (this) {
            saved.remove(entry);
            recent.remove(entry.getId());
            save();
        }
        events.fire(new ConnectionsChangedEvent());
    }

    /**
     * The recently opened saved connections, latest first. The list holds {@link ConnectionEntry}s;
     * it is raw because the toolbar reads them as ConnectionEntry and the welcome page as
     * {@link RecentConnection}.
     */
    @SuppressWarnings("rawtypes")
    public synchronized List getRecentConnections() {
        final List<ConnectionEntry> entries = new ArrayList<>();
        for (UUID id : recent) {
            if (find(id) != null) {
                entries.add(find(id));
            }
        }
        return entries;
    }

    public void clearRecentConnections() {
        synchronized (this) {
            recent.clear();
            save();
        }
        events.fire(new ConnectionsChangedEvent());
    }

    private synchronized void markRecent(ConnectionEntry entry) {
        recent.remove(entry.getId());
        recent.add(0, entry.getId());
        while (recent.size() > MAX_RECENT) {
            recent.remove(recent.size() - 1);
        }
        save();
    }

    // opening connections

    /**
     * Opens a connection to a saved server and shows it in the main window. Errors are reported
     * through the callback.
     */
    public ListenableFuture<MongoConnection> connect(ConnectionEntry entry, ShellConnectionCallback callback, ConnectionSource source) {
        Logger.info("Connecting to {} ({})", entry.getAddress(), source);
        final ListenableFuture<MongoConnection> future = executor.submit(() -> {
            final MongoConnection connection = openConnection(entry);
            connection.addListener(this::connectionClosed);
            open.add(connection);
            markRecent(entry);
            events.fire(new ConnectionsChangedEvent());
            return connection;
        });
        Futures.addCallback(future, new FutureCallback<MongoConnection>() {
            @Override
            public void onSuccess(MongoConnection connection) {
                callback.onConnected(connection);
            }

            @Override
            public void onFailure(Throwable error) {
                callback.onFailed(entry, error);
            }
        }, MoreExecutors.directExecutor());
        return future;
    }

    /** Connects to the saved connection with this id; null when there is none. */
    public ListenableFuture<MongoConnection> connect(UUID id) {
        final ConnectionEntry entry = find(id);
        return entry == null ? null : connect(entry, new ShellConnectionCallback(shell), ConnectionSource.CONNECTION_MANAGER);
    }

    /** An open connection of the saved connection with this id, else as connect(id). */
    public ListenableFuture<? extends Connection> reuseOrConnect(UUID id) {
        for (ServerConnection connection : open) {
            if (connection.getConfigId().equals(id)) {
                return Futures.immediateFuture((Connection) connection);
            }
        }
        // one connect per id while it is under way, so tabs restored together share it
        final ListenableFuture<MongoConnection> pending = connecting.get(id);
        if (pending != null && !pending.isDone()) return pending;
        final ListenableFuture<MongoConnection> future = connect(id);
        if (future != null) connecting.put(id, future);
        return future;
    }

    /** Connects to a recent connection chosen on the welcome page. */
    public void openConnection(UUID id) {
        final ConnectionEntry entry = find(id);
        if (entry != null) {
            connect(entry, new ShellConnectionCallback(getShell()), ConnectionSource.WELCOME_PAGE);
        }
    }

    private MongoConnection openConnection(ConnectionEntry entry) {
        final MongoConnection connection = new MongoConnection(entry);
        connection.open();
        return connection;
    }

    void connectionClosed(ServerConnection connection) {
        if (open.remove(connection)) {
            if (selected == connection) {
                selected = null;
            }
            events.fire(new ConnectionsChangedEvent());
        }
    }

    /** The connections open in the main window, in the order they were opened. */
    public List<ServerConnection> getOpenConnections() {
        return new ArrayList<>(open);
    }

    /** The connection of the node selected in the main window's tree, or null. */
    public Connection getSelectedConnection() {
        return (Connection) selected;
    }

    public void setSelectedConnection(ServerConnection connection) {
        selected = connection;
    }

    // dialogs

    /** Asks for a new connection, saves it and connects to it. */
    public void newConnection() {
        final ConnectionEntryDialog dialog = new ConnectionEntryDialog(getShell());
        if (dialog.open() == Window.OK) {
            addConnection(dialog.getEntry());
            connect(dialog.getEntry(), new ShellConnectionCallback(getShell()), ConnectionSource.CONNECTION_MANAGER);
        }
    }

    /** Shows the saved connections and connects to the one the user picks. */
    public void openConnectionManager() {
        final ConnectionManagerDialog dialog = new ConnectionManagerDialog(getShell(), this, "Connect");
        if (dialog.open() == Window.OK && dialog.getSelectedEntry() != null) {
            connect(dialog.getSelectedEntry(), new ShellConnectionCallback(getShell()), ConnectionSource.CONNECTION_MANAGER);
        }
    }

    /** Lets the user pick a saved connection; null when the dialog is cancelled. */
    public ConnectionChoice chooseConnection(Shell parent) {
        final ConnectionManagerDialog dialog = new ConnectionManagerDialog(parent, this, "Select");
        if (dialog.open() == Window.OK && dialog.getSelectedEntry() != null) {
            return new ConnectionChoice(dialog.getSelectedEntry());
        }
        return null;
    }

    /**
     * Opens a connection of its own for the caller (not shown in the main window); the caller
     * gives it back with {@link #release(ServerConnection)}.
     */
    public ListenableFuture<MongoConnection> open(ConnectionChoice choice) {
        return executor.submit(() -> openConnection(choice.getEntry()));
    }

    public void release(ServerConnection connection) {
        connection.close();
    }

    // the file

    private static final class Store {
        List<ConnectionEntry> connections = new ArrayList<>();
        List<UUID> recent = new ArrayList<>();
    }

    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();

    private void load() {
        if (!file.isFile()) {
            return;
        }
        try {
            final Store store = gson.fromJson(FileUtils.readFileToString(file, StandardCharsets.UTF_8), Store.class);
            saved.addAll(store.connections);
            recent.addAll(store.recent);
        } catch (IOException | RuntimeException e) {
            Logger.warn(e, "Cannot read {}", file);
        }
    }

    private synchronized void save() {
        final Store store = new Store();
        store.connections.addAll(saved);
        store.recent.addAll(recent);
        try {
            FileUtils.writeStringToFile(file, gson.toJson(store), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Logger.warn(e, "Cannot write {}", file);
        }
    }

    /**
     * The subscribers told when connections open or close or the saved lists change. They may be
     * told on any thread.
     */
    public static final class Events {

        private final List<Consumer<ConnectionsChangedEvent>> subscribers = new CopyOnWriteArrayList<>();

        public void subscribe(Consumer<ConnectionsChangedEvent> subscriber) {
            subscribers.add(subscriber);
        }

        void fire(ConnectionsChangedEvent event) {
            for (Consumer<ConnectionsChangedEvent> subscriber : subscribers) {
                subscriber.accept(event);
            }
        }
    }
}
