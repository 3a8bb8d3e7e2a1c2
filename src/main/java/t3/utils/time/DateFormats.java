package t3.utils.time;

import java.time.format.DateTimeFormatter;

/**
 * The date formats shown to the user.
 */
public final class DateFormats {

    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private DateFormats() {
    }


    public static DateTimeFormatter dateTime() {
        return DATE_TIME;
    }

}
