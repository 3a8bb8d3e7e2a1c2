package t3.utils.analytics;

/**
 * {@link AnalyticsLogger} under the name the welcome page uses.
 */
public final class Telemetry {

    public static final AnalyticsLogger INSTANCE = AnalyticsLogger.INSTANCE;

    private Telemetry() {
    }
}
