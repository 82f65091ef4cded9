package app.util;

import androidx.annotation.NonNull;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Calendar-day helpers in the device's time zone (day boundaries are local midnight).
 */
public final class DateUtils {

    private static final long ONE_DAY_MILLIS = 86400000L;

    private DateUtils() {
    }

    /** Local midnight that starts the day of date. */
    @NonNull
    public static Date startOfDay(@NonNull Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    @NonNull
    public static Date truncateToDay(@NonNull Date date) {
        return startOfDay(date);
    }

    public static boolean isSameDay(@NonNull Date a, @NonNull Date b) {
        return startOfDay(a).getTime() == startOfDay(b).getTime();
    }

    public static boolean isToday(@NonNull Date date) {
        return isSameDay(date, new Date());
    }

    /** Whole days from the day of b to the day of a: positive when a's day is later. */
    public static long compareDays(@NonNull Date a, @NonNull Date b) {
        Calendar ca = Calendar.getInstance();
        ca.setTime(startOfDay(a));
        Calendar cb = Calendar.getInstance();
        cb.setTime(startOfDay(b));
        long offset = ca.get(Calendar.ZONE_OFFSET) + ca.get(Calendar.DST_OFFSET)
                - cb.get(Calendar.ZONE_OFFSET) - cb.get(Calendar.DST_OFFSET);
        return Math.round((ca.getTimeInMillis() - cb.getTimeInMillis() + offset) / (double) ONE_DAY_MILLIS);
    }

    /** True when date lies in the span of length duration that ends (exclusive) at end. */
    public static boolean isWithin(@NonNull Date date, @NonNull Date end, long duration) {
        long time = date.getTime();
        return time < end.getTime() && time >= end.getTime() - duration;
    }

    public static boolean isWithinRange(@NonNull Date date, @NonNull Date end, long duration) {
        return isWithin(date, end, duration);
    }

    @NonNull
    public static String format(@NonNull Date date, @NonNull String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /** Parses text by pattern; a pattern ending in a literal 'Z' reads the time as UTC. */
    @NonNull
    public static Date parse(@NonNull String text, @NonNull String pattern) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        if (pattern.endsWith("'Z'")) {
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return format.parse(text);
    }

    /** The date in the user's locale, e.g. "May 1, 2024". */
    @NonNull
    public static String formatDate(@NonNull Date date) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
    }

    /** The time of day in the user's locale, e.g. "3:05 PM". */
    @NonNull
    public static String formatTime(@NonNull Date date) {
        return DateFormat.getTimeInstance(DateFormat.SHORT).format(date);
    }

    /** The short weekday name in the user's locale, e.g. "Wed". */
    @NonNull
    public static String formatDay(@NonNull Date date) {
        return new SimpleDateFormat("EEE", Locale.getDefault()).format(date);
    }

    /** Full years from dateOfBirth to today. */
    public static int getAge(@NonNull Date dateOfBirth) {
        Calendar birth = Calendar.getInstance();
        birth.setTime(dateOfBirth);
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }
}
