package app.utils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.commons.lang3.StringUtils;

/**
 * Small text helpers.
 */
public final class TextUtils {

    private TextUtils() {
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    /** Escapes a name for use inside backtick quotes by doubling each backtick. */
    public static String escapeName(String name) {
        return name.replace("`", "``");
    }

    /** The text cut to max characters, ending in "..." when cut; null gives "". */
    public static String abbreviate(String s, int max) {
        return StringUtils.abbreviate(nullToEmpty(s), max);
    }

    /** The value's text, or null for null. */
    public static String asString(Object value) {
        return value == null ? null : value.toString();
    }

    /** Script text with a byte order mark taken off and \r\n or \r line ends made \n. */
    public static String normalizeScript(String text) {
        return nullToEmpty(text).replace("\uFEFF", "").replace("\r\n", "\n").replace('\r', '\n');
    }

    /** Writes the text to the file as UTF-8. */
    public static void writeFile(String path, String text) throws IOException {
        Files.write(Paths.get(path), text.getBytes(StandardCharsets.UTF_8));
    }

    /** The text, or "<none>" for null. */
    public static String toDisplayString(String s) {
        return s == null ? "<none>" : s;
    }
}
