package t3.utils.connman;

/**
 * The saved connections, looked up by id; they are kept by the {@link ConnectionManager}.
 */
public final class ConnectionConfigRegistry {

    private ConnectionConfigRegistry() {
    }

    public static ConnectionManager getInstance() {
        return ConnectionManager.getInstance();
    }
}
