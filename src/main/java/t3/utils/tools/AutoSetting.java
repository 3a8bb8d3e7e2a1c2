package t3.utils.tools;

/**
 * The tool bundled with the program, of the given version.
 */
public class AutoSetting extends ToolSetting {

    AutoSetting(String toolName, ToolVersion version) {
        super(toolName, version);
    }

    @Override
    public String getPath() {
        return ToolLocator.bundledPath(toolName, version).toString();
    }
}
