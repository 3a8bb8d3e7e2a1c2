/*
 * Checks how the option checkers for mongodump, mongorestore and mongo turn a tool's version
 * output into a version and a set of supported options. Versions come from the scripts under
 * stubs/bin and from literal strings, and a path with no tool must make resolve fail.
 */
package t3.options;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import t3.utils.tools.ToolLocator;
import t3.utils.tools.ToolVersion;

class ToolOptionCheckerTest {

    private static String versionOf(String tool, String path) {
        return ToolLocator.fromPath(tool, path, ToolVersion.AUTO).getVersionString();
    }

    @Test
    void readsTheVersionsOfTheStandInToolsAndTheirOptions() {
        ToolOptionChecker dump = ToolOptionChecker.query("mongodump", versionOf("mongodump", "stubs/bin/mongodump"));
        assertEquals("100.9.4", dump.resolve().toString());
        assertTrue(dump.supportsOption("--queryFile"));
        assertEquals("100.9.4", RestoreOptionChecker.query("mongorestore", versionOf("mongorestore", "stubs/bin/mongorestore")).resolve().toString());
        assertEquals("4.4.29", ShellOptionChecker.query("mongo", versionOf("mongo", "stubs/bin/mongo")).resolve().toString());

        // Version output can be passed directly: a 3.2 restore supports --archive but not
        // --nsInclude, and a 3.2 dump lacks --queryFile.
        RestoreOptionChecker old = RestoreOptionChecker.query("mongorestore", "mongorestore version: r3.2.22");
        assertTrue(old.supportsOption("--archive"));
        assertFalse(old.supportsOption("--nsInclude"));
        assertFalse(ToolOptionChecker.query("mongodump", "mongodump version: r3.2.1").supportsOption("--queryFile"));

        // With no tool at the path, query still returns a checker, but resolve throws
        // IllegalStateException.
        assertThrows(IllegalStateException.class,
                () -> ToolOptionChecker.query("mongodump", versionOf("mongodump", "stubs/bin/no-such-tool")).resolve());
    }
}
