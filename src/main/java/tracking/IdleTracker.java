package tracking;

import android.os.Looper;
import android.os.SystemClock;

import com.pf.common.utility.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Logs when the app's idle timers are (re)started, by tag, with the time since the same tag was
 * last started, to see which timers keep restarting.
 */
public final class IdleTracker {
    private static final String TAG = "IdleTracker";
    private static final IdleTracker INSTANCE = new IdleTracker();

    private final Map<String, Long> lastStart = new ConcurrentHashMap<>();

    public static IdleTracker getInstance() {
        return INSTANCE;
    }

    public Record newRecord() {
        return new Record();
    }

    public final class Record {
        private String tag = "";
        private String thread = "";
        private long time;

        /**
         * The calling thread and the time now.
         */
        public Record withDefaults() {
            thread = Looper.myLooper() == Looper.getMainLooper() ? "main" : Thread.currentThread().getName();
            time = SystemClock.elapsedRealtime();
            return this;
        }

        public Record setTag(String tag) {
            this.tag = tag == null ? "" : tag;
            return this;
        }

        public void submit() {
            final Long last = lastStart.put(tag, time);
            Log.debug(TAG, tag + " started on " + thread + (last == null ? "" : ", " + (time - last) + " ms after the last start"));
        }
    }
}
