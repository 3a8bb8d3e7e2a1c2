package t3.utils.connman;

import java.util.UUID;

/**
 * The saved settings of one connection: name, server address, login and colour. The manager
 * keeps these in its file; the welcome page and the import tab see them as
 * {@link RecentConnection} and {@link ConnectionConfig}.
 */
public class ConnectionEntry implements RecentConnection, ConnectionConfig {

    private static final int[] PALETTE = {0x4A90D9, 0x5CB85C, 0xF0AD4E, 0xD9534F, 0x9B59B6, 0x1ABC9C};

    private UUID id;
    private String name;
    private String host;
    private int port;
    private String userName = "";
    private AuthenticationType authenticationType = AuthenticationType.NONE;
    private int color;

    public ConnectionEntry(String name, String host, int port) {
        this.id = UUID.randomUUID();
        this.name = name;
        this.host = host;
        this.port = port;
        this.color = PALETTE[Math.floorMod(id.hashCode(), PALETTE.length)];
    }

    @Override
    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getUserName() {
        return userName;
    }

    public AuthenticationType getAuthenticationType() {
        return authenticationType;
    }

    /** No password is saved, so a login always asks for one. */
    public boolean requiresPassword() {
        return authenticationType != AuthenticationType.NONE;
    }

    /** "host:port" */
    public String getAddress() {
        return host + ":" + port;
    }

    /** The name, with the server address in brackets when withAddress is true. */
    public String getDisplayName(boolean withAddress) {
        return withAddress ? name + " [" + getAddress() + "]" : name;
    }

    @Override
    public String getDescription() {
        return getDisplayName(true);
    }

    /** A one-line description for summaries; with withUser the login user is named too. */
    public String describe(boolean withUser) {
        String text = getDisplayName(true);
        if (withUser && !userName.isEmpty()) {
            text += " as " + userName;
        }
        return text;
    }

    public ColorSettings getColorSettings() {
        return new ColorSettings(color);
    }

    @Override
    public ColorSettings getAppearance() {
        return getColorSettings();
    }

    @Override
    public String toString() {
        return getDisplayName(true);
    }
}
