package t3.utils.tools;

import java.util.Optional;

import org.eclipse.swt.widgets.Shell;

import t3.options.ToolOptionChecker;
import t3.utils.settings.AppSettings;

/**
 * Gives the option checker of the mongodump chosen in the preferences.
 */
public final class ToolOptionService {
    private static final ToolOptionService INSTANCE = new ToolOptionService();

    public static ToolOptionService getInstance() {
        return INSTANCE;
    }

    /**
     * The checker of the configured mongodump, or empty when its version cannot be read.
     */
    public Optional<ToolOptionChecker> resolve(Shell shell, Object serverAddress) {
        ToolSetting setting = AppSettings.getInstance().getToolSetting("mongodump");
        ToolOptionChecker checker = ToolOptionChecker.query(setting.getToolName(), setting.getVersionString());
        try {
            checker.resolve();
            return Optional.of(checker);
        } catch (IllegalStateException e) {
            return Optional.empty();
        }
    }
}
