package t3.utils.tools;

/**
 * The tool found on the PATH environment variable.
 */
public class NamedSetting extends ToolSetting {

    NamedSetting(String toolName, ToolVersion version) {
        super(toolName, version);
    }

    @Override
    public String getPath() {
        return toolName;
    }
}
