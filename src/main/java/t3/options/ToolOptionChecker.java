package t3.options;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.common.base.Strings;

import app.utils.VersionTriple;

/**
 * Knows the version of a MongoDB tool (mongodump here) from what its executable prints for
 * --version, and which command-line options that version has.
 */
public class ToolOptionChecker {
    private static final Pattern VERSION = Pattern.compile("(\\d+)\\.(\\d+)\\.(\\d+)");

    /** The first mongodump version that has each option; options not listed are in every version. */
    private static final Map<String, VersionTriple> DUMP_OPTIONS = Map.of(
            "--archive", new VersionTriple(3, 2, 0),
            "--gzip", new VersionTriple(3, 2, 0),
            "--queryFile", new VersionTriple(3, 4, 0));

    final String toolName;
    final String versionString;
    private final Map<String, VersionTriple> options;

    protected ToolOptionChecker(String toolName, String versionString, Map<String, VersionTriple> options) {
        this.toolName = toolName;
        this.versionString = versionString;
        this.options = options;
    }

    public static ToolOptionChecker query(String toolName, String versionString) {
        return new ToolOptionChecker(toolName, versionString, DUMP_OPTIONS);
    }

    /**
     * The first x.y.z in the version text, e.g. "mongodump version: 100.9.4" gives 100.9.4.
     *
     * @throws IllegalStateException when the text holds no version (the tool could not be run).
     */
    public VersionTriple resolve() {
        Matcher m = VERSION.matcher(Strings.nullToEmpty(versionString));
        if (!m.find()) {
            throw new IllegalStateException("No version of '" + toolName + "' found in: " + versionString);
        }
        return new VersionTriple(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
    }

    public boolean supportsOption(String option) {
        VersionTriple since = options.get(option);
        return since == null || resolve().compareTo(since) >= 0;
    }
}
