package app.content;

import com.pf.common.utility.Log;

/**
 * The app's trace log of its own steps (database opens, picker flows): it goes through Log, so it
 * reaches logcat and, when LogFileWriter is on, the log file.
 */
public final class AppLogger {
    private static final String PREFIX = "[app] ";

    private AppLogger() {
    }

    public static void debug(String tag, String message) {
        Log.debug(tag, PREFIX + message);
    }

    public static void info(String tag, String message) {
        Log.info(tag, PREFIX + message);
    }

    public static void warn(String tag, String message, Throwable throwable) {
        Log.warnThrowable(tag, PREFIX + message, throwable);
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.errorThrowable(tag, PREFIX + message, throwable);
    }
}
