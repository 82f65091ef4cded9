package analytics;

import metrics.analytics.AnalyticsHolder;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The kept analytics events as the screens that send them on demand see them: whether any wait,
 * and listeners told how many remain after each flush and when it has ended.
 */
public final class Landmark {
    public interface FlushListener {
        void onProgress(int remainingQueueSize);

        void onFlushDone();
    }

    private static final CopyOnWriteArrayList<FlushListener> listeners = new CopyOnWriteArrayList<>();

    private Landmark() {
    }

    public static void addFlushListener(FlushListener listener) {
        listeners.addIfAbsent(listener);
    }

    public static void removeFlushListener(FlushListener listener) {
        listeners.remove(listener);
    }

    public static boolean hasPendingEvents() {
        return AnalyticsHolder.getInstance().getPendingCount() > 0;
    }

    /**
     * Called by UMA when a flush has ended, sent or not.
     */
    public static void onFlushEnded() {
        final int remaining = AnalyticsHolder.getInstance().getPendingCount();
        for (FlushListener listener : listeners) {
            listener.onProgress(remaining);
            listener.onFlushDone();
        }
    }
}
