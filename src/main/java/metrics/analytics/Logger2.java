/*
 * Logging contract with an android.util.Log-backed implementation and one that discards everything
 * and returns 0.
 */
package metrics.analytics;

import android.util.Log;

import app.net.SneakyThrow;

public interface Logger2 {
    Logger2 ANDROID_LOGGER = new Logger2() {
        @Override
        public int wtf(String tag, String msg, Throwable tr) {
            Log.wtf(tag, msg, tr);
            // Here wtf never returns normally: after logging, it throws through
            // SneakyThrow.rethrow. It passes tr, or, when tr is null, an AssertionError naming tag
            // and msg.
            throw SneakyThrow.rethrow(tr == null? new AssertionError("WTF tag:" + tag + " msg:" + msg) : tr);
        }

        @Override
        public int println(int priority, String tag, String msg) {
            return Log.println(priority, tag, msg);
        }
    };
    Logger2 NO_OP = new Logger2() {
        @Override
        public int wtf(String tag, String msg, Throwable tr) {
            return 0;
        }

        @Override
        public int println(int priority, String tag, String msg) {
            return 0;
        }
    };

    int wtf(String tag, String msg, Throwable tr);

    int println(int priority, String tag, String msg);
}
