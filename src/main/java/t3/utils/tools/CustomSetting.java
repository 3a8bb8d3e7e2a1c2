/*
 * A tool setting whose executable is exactly the path the user picked, returned unchanged.
 */
package t3.utils.tools;

/**
 * An executable the user chose.
 */
public class CustomSetting extends ToolSetting {
    private final String path;

    CustomSetting(String toolName, String path, ToolVersion version) {
        super(toolName, version);
        this.path = path;
    }

    @Override
    public String getPath() {
        return path;
    }
}
