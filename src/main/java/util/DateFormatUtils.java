package util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats times for stored day stamps, e.g. format(t, "yyyyMMdd") gives "20261214".
 */
public final class DateFormatUtils {
    private DateFormatUtils() {
    }

    public static String format(long timeMillis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(timeMillis));
    }
}
