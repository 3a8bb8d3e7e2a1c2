/*
 * Splits the whole milliseconds into hours, minutes, seconds and millis, with hours not capped:
 * 3723004 ms gives 1:02:03.004.
 */
package t3.utils.time;

import java.time.Duration;

/**
 * Shows a duration as h:mm:ss.SSS.
 */
public final class DurationFormat {

    private DurationFormat() {
    }


    public static String format(Duration duration) {
        long millis = duration.toMillis();
        return String.format("%d:%02d:%02d.%03d", millis / 3600000, millis / 60000 % 60, millis / 1000 % 60, millis % 1000);
    }

}
