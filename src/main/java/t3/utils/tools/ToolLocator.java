package t3.utils.tools;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import t3.utils.settings.AppSettings;

/**
 * Makes tool settings and finds the bundled tools: &lt;bundled tools dir&gt;/&lt;version&gt;/&lt;tool&gt;.
 */
public final class ToolLocator {

    private ToolLocator() {
    }

    /** Whether some bundled version has the tool. */
    public static boolean isAvailable(String tool) {
        for (ToolVersion version : ToolVersion.values()) {
            if (version != ToolVersion.AUTO && Files.isExecutable(bundledPath(tool, version))) {
                return true;
            }
        }
        return false;
    }

    /** The bundled executable; AUTO is the newest bundled version. */
    static Path bundledPath(String tool, ToolVersion version) {
        ToolVersion[] versions = ToolVersion.values();
        ToolVersion folder = version == ToolVersion.AUTO ? versions[versions.length - 1] : version;
        return Paths.get(AppSettings.getInstance().getBundledToolsDir(), folder.folder, tool).toAbsolutePath();
    }

    public static ToolSetting bundled(String tool, ToolVersion version) {
        return new AutoSetting(tool, version);
    }

    public static ToolSetting onPath(String tool, ToolVersion version) {
        return new NamedSetting(tool, version);
    }

    public static ToolSetting fromPath(String tool, String path, ToolVersion version) {
        return new CustomSetting(tool, path, version);
    }
}
