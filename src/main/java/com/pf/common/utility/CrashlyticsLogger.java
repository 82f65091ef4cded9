/*
 * Sends log lines and throwables to Firebase Crashlytics as a Log.Printer. println tags each line
 * with a letter for its Android priority and with the calling thread's id. wtf logs at priority 7
 * and records the throwable. recordNonFatal records only in non-debuggable builds and ignores
 * recording failures.
 */
package com.pf.common.utility;

import app.appinfo.PfCommons;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Logger which reports exceptions and errors to Crashlytics.
 */
public final class CrashlyticsLogger implements Log.Printer {
    public static final CrashlyticsLogger INSTANCE = new CrashlyticsLogger();
    public final FirebaseCrashlytics crashlytics;

    public CrashlyticsLogger() {
        crashlytics = FirebaseCrashlytics.getInstance();
    }

    @Override
    public int wtf(String tag, String msg, Throwable tr) {
        // Priority 7 maps to the letter A in println.
        println(7, tag, msg);
        FirebaseCrashlytics.getInstance().recordException(tr);
        return 0;
    }

    public void recordNonFatal(Throwable e) {
        // In debuggable builds nothing is recorded.
        if (!PfCommons.isDebuggable()) {
            try {
                crashlytics.recordException(e);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public int println(int priority, String tag, String msg) {
        String priorityLetter;
        // Android priorities 3 to 7 map to D, I, W, E and A; anything else, including 2, maps to
        // V. For example, priority 6 with tag "Net" on thread 1234 logs "E/Net: 1234: msg".
        switch (priority) {
            case 3:
                priorityLetter = "D";
                break;
            case 4:
                priorityLetter = "I";
                break;
            case 5:
                priorityLetter = "W";
                break;
            case 6:
                priorityLetter = "E";
                break;
            case 7:
                priorityLetter = "A";
                break;
            default:
                priorityLetter = "V";
                break;
        }
        crashlytics.log(priorityLetter + "/" + tag + ": " + android.os.Process.myTid() + ": " + msg);
        return 0;
    }
}
