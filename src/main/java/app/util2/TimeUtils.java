package app.util2;

import java.util.Calendar;

/**
 * Day checks for per-day counters.
 */
public final class TimeUtils {
    private TimeUtils() {
    }

    /** True when the time falls on the current calendar day in the default time zone. */
    public static boolean isToday(long timeMillis) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(timeMillis);
        return now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
    }
}
