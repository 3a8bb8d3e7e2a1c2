/*
 * Records usage events as tinylog info lines through the single enum constant. Each public method
 * passes a fixed event name and its arguments to log, which writes "usage: " followed by the name
 * and then the details in array form. For example, logExecutedExport("all", "csv", "mysql") writes
 * "usage: executedExport [all, csv, mysql]".
 */
package t3.utils.analytics;

import java.util.Arrays;

import org.pmw.tinylog.Logger;

/**
 * Usage events of the program. They are only written to the local log; nothing is sent anywhere.
 * Telemetry, UsageStats and UsageTracker are other names for it.
 */
public enum AnalyticsLogger {
    INSTANCE;

    /**
     * With no details the line ends in "[]", as it does for the two connection-opened events.
     */
    private void log(String event, Object... details) {
        Logger.info("usage: {} {}", event, Arrays.toString(details));
    }

    public void logOpenedConnectionFromToolbarDropDown() {
        log("openedConnectionFromToolbarDropDown");
    }

    public void logOpenedConnectionFromWelcomePage() {
        log("openedConnectionFromWelcomePage");
    }

    public void logExecutedExport(String scope, String format, String sqlDialect) {
        log("executedExport", scope, format, sqlDialect);
    }

    public void logExecutedEntirePipelineInAggregationScreen(int stages, boolean retain, String viewMode, boolean view) {
        log("executedEntirePipelineInAggregationScreen", stages, retain, viewMode, view);
    }

    /**
     * Here the stage is logged before the stage count; the entire-pipeline event has no stage.
     */
    public void logExecutedInputToStageInAggregationScreen(int stage, int stages, boolean retain, String viewMode, boolean view) {
        log("executedInputToStageInAggregationScreen", stage, stages, retain, viewMode, view);
    }

    public void logExecutedOutputFromStageInAggregationScreen(int stage, int stages, boolean retain, String viewMode, boolean view) {
        log("executedOutputFromStageInAggregationScreen", stage, stages, retain, viewMode, view);
    }

    public void logOpenedFileInAggregationScreen(String fileName) {
        log("openedFileInAggregationScreen", fileName);
    }
}
