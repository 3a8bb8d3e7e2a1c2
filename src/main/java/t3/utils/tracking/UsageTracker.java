package t3.utils.tracking;

import t3.utils.analytics.AnalyticsLogger;

/**
 * {@link AnalyticsLogger} under the name the connect button uses.
 */
public final class UsageTracker {

    public static final AnalyticsLogger INSTANCE = AnalyticsLogger.INSTANCE;

    private UsageTracker() {
    }
}
