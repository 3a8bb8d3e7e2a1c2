package app.utils;

/**
 * Tests of the operating system the program runs on.
 */
public final class Platform {

    private static final String OS_NAME = System.getProperty("os.name", "");

    private Platform() {
    }

    public static boolean isWindows() {
        return OS_NAME.startsWith("Windows");
    }

    public static boolean isMac() {
        return OS_NAME.startsWith("Mac");
    }

    public static boolean isLinux() {
        return OS_NAME.startsWith("Linux");
    }

    /** The operating system name with its version where it has one, e.g. "Windows 7". */
    public static String getFullName() {
        return OS_NAME;
    }
}
