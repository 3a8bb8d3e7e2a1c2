package t3.utils.tools;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;
import org.pmw.tinylog.Logger;

/**
 * Where the executable of one MongoDB tool ("mongo", "mongodump", "mongorestore") comes from.
 */
public abstract class ToolSetting {
    final String toolName;
    final ToolVersion version;

    ToolSetting(String toolName, ToolVersion version) {
        this.toolName = toolName;
        this.version = version;
    }

    public String getToolName() {
        return toolName;
    }

    public ToolVersion getVersion() {
        return version;
    }

    /** The executable to run. */
    public abstract String getPath();

    /**
     * What the executable prints for --version, or null when it cannot be run.
     */
    public String getVersionString() {
        try {
            Process process = new ProcessBuilder(getPath(), "--version").redirectErrorStream(true).start();
            String output = IOUtils.toString(process.getInputStream(), StandardCharsets.UTF_8);
            if (!process.waitFor(30, TimeUnit.SECONDS)) {
                process.destroyForcibly();
                return null;
            }
            return output;
        } catch (IOException | InterruptedException e) {
            Logger.debug(e, "Cannot run {} --version", getPath());
            return null;
        }
    }
}
