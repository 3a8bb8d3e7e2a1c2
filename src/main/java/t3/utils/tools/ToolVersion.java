package t3.utils.tools;

/**
 * The versions of the MongoDB tools bundled with the program (each in its own folder of the
 * bundled tools directory), and AUTO for "whichever fits".
 */
public enum ToolVersion {
    AUTO("Automatic", ""),
    V4_4("MongoDB 4.4", "4.4"),
    V6_0("MongoDB 6.0", "6.0");

    private final String userString;
    final String folder;

    ToolVersion(String userString, String folder) {
        this.userString = userString;
        this.folder = folder;
    }

    public String getUserString() {
        return userString;
    }
}
