/*
 * Sends each log line to the local Log and to a swappable PairCallback delegate. The delegate
 * starts as a no-op; enableServerLogging replaces it with a Logger, and resetDelegate puts the
 * no-op back. Info lines go to onAdd and warnings to onRemove, so the delegate tells them apart by
 * which method is called.
 */
package app.content;

import com.torletro.beautycircle.utility.doserver.Logger;
import com.torletro.beautycircle.utility.doserver.PairCallback;
import com.pf.common.utility.Log;

import app.appinfo.PfCommons;
import app.recycler2.LiveUtils;

/**
 * App side customized logging utility.
 */
public final class ServerLogRouter {
    public final static PairCallback noOpDelegate = new PairCallback() {
        @Override
        public void onAdd(String key, String value) {

        }

        @Override
        public void onRemove(String key, String value) {

        }

        @Override
        public void onUpdate(String key, String value) {

        }

        @Override
        public void onDelete(String key, String value) {

        }
    };

    /**
     * Volatile so that a swap made on one thread is seen by logging calls on other threads.
     */
    public volatile static PairCallback delegate = noOpDelegate;

    public static void log(String tag, String msg) {
        logInfo(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        Log.debug(tag, msg);
        delegate.onAdd(tag, msg);
    }

    public static void logInfoWithError(String tag, String msg, Throwable throwable) {
        // The stack trace is joined after a newline, and the same combined text goes to both Log
        // and the delegate.
        String stackTraceToString = Log.stackTraceOf(throwable);
        Log.debug(tag, msg + "\n" + stackTraceToString);
        delegate.onAdd(tag, msg + "\n" + stackTraceToString);
    }

    public static void logWarningWithError(String tag, String msg, Throwable throwable) {
        String stackTraceToString = Log.stackTraceOf(throwable);
        Log.error(tag, msg + "\n" + stackTraceToString);
        delegate.onRemove(tag, msg + "\n" + stackTraceToString);
    }

    public static void resetDelegate() {
        delegate = noOpDelegate;
    }

    public static void enableServerLogging() {
        delegate = Logger.create(PfCommons.getAppContext(), 4);
    }

    /**
     * Returns a sink that forwards every line to logInfo, so it follows whichever delegate is
     * current.
     */
    public static LiveUtils.LiveLogger createLogSink() {
        return new LiveUtils.LiveLogger() {
            @Override
            public void log(String tag, String log) {
                ServerLogRouter.logInfo(tag, log);
            }
        };
    }
}
