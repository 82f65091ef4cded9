package com.torletro.uma;

import java.util.Calendar;

/**
 * The "qmwd_active_user" value: four digits for quarter, month, week and day, each 1 when this
 * visit is the first one of that period (the last visit fell in an earlier period), else 0.
 */
public final class UMAActiveUser {
    /**
     * A new user is counted as active in every period.
     */
    public static final String newUserValue = "1111";

    private UMAActiveUser() {
    }

    public static String valueFor(long nowMs, long lastSeenMs) {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(nowMs);
        Calendar last = Calendar.getInstance();
        last.setTimeInMillis(lastSeenMs);

        boolean sameYear = now.get(Calendar.YEAR) == last.get(Calendar.YEAR);
        boolean sameQuarter = sameYear && now.get(Calendar.MONTH) / 3 == last.get(Calendar.MONTH) / 3;
        boolean sameMonth = sameYear && now.get(Calendar.MONTH) == last.get(Calendar.MONTH);
        // Weeks are compared by their first day, so a week across New Year counts as one week.
        boolean sameWeek = startOfWeek(now) == startOfWeek(last);
        boolean sameDay = sameYear && now.get(Calendar.DAY_OF_YEAR) == last.get(Calendar.DAY_OF_YEAR);

        return digit(!sameQuarter) + digit(!sameMonth) + digit(!sameWeek) + digit(!sameDay);
    }

    private static long startOfWeek(Calendar c) {
        Calendar start = (Calendar) c.clone();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        start.set(Calendar.DAY_OF_WEEK, start.getFirstDayOfWeek());
        if (start.after(c)) {
            start.add(Calendar.WEEK_OF_YEAR, -1);
        }
        return start.getTimeInMillis();
    }

    private static String digit(boolean b) {
        return b ? "1" : "0";
    }
}
