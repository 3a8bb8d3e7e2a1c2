/*
 * Gives mongorestore its own table of the first versions that offer --archive, --gzip and
 * --nsInclude, and reuses the base checker's version parsing and option test.
 */
package t3.options;

import java.util.Map;

import app.utils.VersionTriple;

/**
 * The option checker of mongorestore.
 */
public class RestoreOptionChecker extends ToolOptionChecker {
    /**
     * Options absent from this map count as available in every version.
     */
    private static final Map<String, VersionTriple> RESTORE_OPTIONS = Map.of(
            "--archive", new VersionTriple(3, 2, 0),
            "--gzip", new VersionTriple(3, 2, 0),
            "--nsInclude", new VersionTriple(3, 4, 0));

    RestoreOptionChecker(String toolName, String versionString) {
        super(toolName, versionString, RESTORE_OPTIONS);
    }

    public static RestoreOptionChecker query(String toolName, String versionString) {
        return new RestoreOptionChecker(toolName, versionString);
    }
}
