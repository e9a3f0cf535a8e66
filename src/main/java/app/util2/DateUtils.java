/*
 * Small date helpers: an absolute difference of two longs, whole calendar days between two dates,
 * and a short month-day-time label for epoch milliseconds, all using the default time zone.
 */
package app.util2;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    public static long getAbsDiff(long first, long second) {
        return Math.abs(first - second);
    }

    /**
     * Both dates are cut to local midnight by formatting and reparsing "yyyy-MM-dd". Rounding the
     * millisecond gap then absorbs 23- or 25-hour days at daylight-saving changes: a 23-hour gap
     * is 0.958 days, which rounds to 1. The result is negative when bdate is before smdate.
     */
    public static int daysBetween(Date smdate, Date bdate) throws ParseException {
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        smdate = sdf.parse(sdf.format(smdate));
        bdate = sdf.parse(sdf.format(bdate));
        Calendar cal = Calendar.getInstance();
        cal.setTime(smdate);
        long time1 = cal.getTimeInMillis();
        cal.setTime(bdate);
        long time2 = cal.getTimeInMillis();
        long between_days = Math.round((time2 - time1) / (1000.0 * 3600 * 24));
        return Integer.parseInt(String.valueOf(between_days));
    }

    /**
     * Month, day and 24-hour time with no year, for example "03-07 14:05".
     */
    public static String formatMonthDayTime(long time) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
        return dateFormat.format(new Date(time));
    }

}
