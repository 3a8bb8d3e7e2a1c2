package app.utils;

/**
 * Characters the operating system reserves in file names.
 */
public final class ReservedChars {

    private ReservedChars() {
    }

    public static boolean containsReserved(String text) {
        // "a?b" is reserved on Windows but not elsewhere.
        String reserved = Platform.isWindows() ? "<>:/|\"\\?*" : "<>:/|&";
        // Each character is checked, so an empty text gives false.
        for (char c : text.toCharArray()) {
            if (reserved.indexOf(c) >= 0) {
                return true;
            }
        }
        return false;
    }
}
