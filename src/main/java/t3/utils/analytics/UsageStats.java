package t3.utils.analytics;

/**
 * {@link AnalyticsLogger} under the name the export uses.
 */
public final class UsageStats {

    public static final AnalyticsLogger INSTANCE = AnalyticsLogger.INSTANCE;

    private UsageStats() {
    }
}
