package com.torletro.you.utility;

import android.text.format.DateUtils;

import java.util.Date;

import app.appinfo.PfCommons;

/**
 * Dates as the chat list shows them: the time for today, otherwise the date.
 */
public final class DateUtility {
    public static String formatDate(Date date) {
        int flags = DateUtils.isToday(date.getTime())
                ? DateUtils.FORMAT_SHOW_TIME
                : DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE;
        return DateUtils.formatDateTime(PfCommons.getAppContext(), date.getTime(), flags);
    }

    private DateUtility() {
    }
}
