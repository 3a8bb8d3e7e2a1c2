/*
 * Puts the mongo shell's version text in the base checker with an empty option table, so
 * supportsOption holds for every option and resolve gives the version.
 */
package t3.options;

import java.util.Map;

/**
 * The version checker of the mongo shell.
 */
public class ShellOptionChecker extends ToolOptionChecker {

    ShellOptionChecker(String toolName, String versionString) {
        super(toolName, versionString, Map.of());
    }

    public static ShellOptionChecker query(String toolName, String versionString) {
        return new ShellOptionChecker(toolName, versionString);
    }
}
