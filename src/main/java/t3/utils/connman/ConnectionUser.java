package t3.utils.connman;

/**
 * The user a connection is logged in as.
 */
public class ConnectionUser {

    private final String name;

    public ConnectionUser(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
