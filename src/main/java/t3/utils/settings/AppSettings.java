package t3.utils.settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.pmw.tinylog.Logger;

import t3.utils.tools.CustomSetting;
import t3.utils.tools.NamedSetting;
import t3.utils.tools.ToolLocator;
import t3.utils.tools.ToolSetting;
import t3.utils.tools.ToolVersion;

/**
 * The program's preferences, one instance, kept in ~/.t3dataman/settings.properties. Setters
 * change the values in memory; save() writes them.
 */
public final class AppSettings {

    private static AppSettings instance;

    private final File file;

    private final Properties properties = new Properties();

    private AppSettings(File file) {
        this.file = file;
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                Logger.warn(e, "Cannot read settings from {}", file);
            }
        }
    }

    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings(new File(new File(System.getProperty("user.home"), ".t3dataman"), "settings.properties"));
        }
        return instance;
    }

    public synchronized void save() {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            properties.store(out, "DocuDesk settings");
        } catch (IOException e) {
            Logger.error(e, "Cannot write settings to {}", file);
        }
    }

    public synchronized String getProperty(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }

    public synchronized void setProperty(String key, String value) {
        if (value == null) {
            properties.remove(key);
        } else {
            properties.setProperty(key, value);
        }
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return Boolean.parseBoolean(getProperty(key, String.valueOf(defaultValue)));
    }

    public int getInt(String key, int defaultValue) {
        try {
            return Integer.parseInt(getProperty(key, String.valueOf(defaultValue)).trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** Whether the welcome page opens at start; setShowWelcomePage writes the same setting. */
    public boolean isWelcomeEnabled() {
        return getBoolean("welcome.enabled", true);
    }

    public void setShowWelcomePage(boolean show) {
        setProperty("welcome.enabled", String.valueOf(show));
    }

    /** Address (URL) of the welcome page's blog feed, a JSON array; none by default. */
    public String getBlogFeedUrl() {
        return getProperty("welcome.blogFeed", "");
    }

    /** Address (URL) of the welcome page's header tabs feed, a JSON array of HTML texts; none by default. */
    public String getTabsFeedUrl() {
        return getProperty("welcome.tabsFeed", "");
    }

    public boolean isRetainResultTabs() {
        return getBoolean("aggregation.retainResultTabs", false);
    }

    /** How result documents are shown; its name is logged with executed queries. */
    public enum ResultViewMode { TREE, TABLE, JSON }

    public ResultViewMode getResultViewMode() {
        return ResultViewMode.valueOf(getProperty("results.viewMode", ResultViewMode.TREE.name()));
    }

    public int getResultPageSize() {
        return getInt("results.pageSize", 50);
    }

    public int getSchemaSampleSize() {
        return getInt("schema.sampleSize", 1000);
    }

    /** How the preliminary schema scan picks its documents: "FIRST" or "RANDOM" ($sample). */
    public String getSchemaSampleMode() {
        return getProperty("schema.sampleMode", "FIRST");
    }

    /** The unit of the schema sample size, shown in the scan status. */
    public String getSchemaSampleUnit() {
        return getProperty("schema.sampleUnit", "Documents");
    }

    /** The chosen version of the bundled MongoDB tools. */
    public ToolVersion getToolVersion() {
        return ToolVersion.valueOf(getProperty("tools.version", ToolVersion.AUTO.name()));
    }

    public void setToolVersion(ToolVersion version) {
        setProperty("tools.version", version.name());
    }

    /** Folder of the bundled MongoDB tools, one subfolder per version. */
    public String getBundledToolsDir() {
        return getProperty("tools.bundledDir", "tools");
    }

    /**
     * Where the executable of a tool ("mongo", "mongodump", "mongorestore") comes from: bundled,
     * on PATH or a custom file. By default the bundled one if there is one, else the one on PATH.
     */
    public ToolSetting getToolSetting(String toolName) {
        String kind = getProperty("tools." + toolName + ".kind",
                ToolLocator.isAvailable(toolName) ? "bundled" : "path");
        switch (kind) {
            case "custom":
                return ToolLocator.fromPath(toolName, getProperty("tools." + toolName + ".path", ""), ToolVersion.AUTO);
            case "path":
                return ToolLocator.onPath(toolName, ToolVersion.AUTO);
            default:
                return ToolLocator.bundled(toolName, getToolVersion());
        }
    }

    /** Stores the tool setting, and writes the settings file when save is true. */
    public void setToolSetting(ToolSetting setting, boolean save) {
        String kind = setting instanceof CustomSetting ? "custom" : setting instanceof NamedSetting ? "path" : "bundled";
        setProperty("tools." + setting.getToolName() + ".kind", kind);
        setProperty("tools." + setting.getToolName() + ".path", setting instanceof CustomSetting ? setting.getPath() : null);
        if (save) {
            save();
        }
    }

    public boolean isRcEnabled() {
        return getBoolean("tools.rc.enabled", false);
    }

    public void setRcEnabled(boolean enabled) {
        setProperty("tools.rc.enabled", String.valueOf(enabled));
    }

    public String getRcPath() {
        return getProperty("tools.rc.path", "");
    }

    public void setRcPath(String path) {
        setProperty("tools.rc.path", path);
    }
}
