package app.threading;

import android.os.Looper;

/**
 * Run-time checks of the thread a method is called on. A failed check throws
 * IllegalStateException, so work that blocks (database, network, decoding) fails fast when it is
 * called on the main thread, and view work fails fast when it is called off it.
 */
public final class ThreadChecks {

    private ThreadChecks() {
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Throws unless called off the main thread. */
    public static void assertWorkerThread() {
        if (isMainThread()) {
            throw new IllegalStateException("Must not be called on the main thread");
        }
    }

    /** Throws unless called on the main thread. */
    public static void assertMainThread() {
        if (!isMainThread()) {
            throw new IllegalStateException("Must be called on the main thread, not on " + Thread.currentThread().getName());
        }
    }

    public static void checkWorkerThread() {
        assertWorkerThread();
    }

    public static void assertNotMainThread() {
        assertWorkerThread();
    }

    public static void ensureNotOnUiThread() {
        assertWorkerThread();
    }

    public static void assertBackgroundThread() {
        assertWorkerThread();
    }

    public static void ensureNotMainThread() {
        assertWorkerThread();
    }

    public static void checkNotMainThread() {
        assertWorkerThread();
    }

    public static void ensureWorkerThread() {
        assertWorkerThread();
    }

    public static void ensureBackgroundThread() {
        assertWorkerThread();
    }

    public static void assertWorker() {
        assertWorkerThread();
    }

    public static void assertNotUiThread() {
        assertWorkerThread();
    }

    /** GL work runs on the renderer's own thread, never on the main thread. */
    public static void assertGlThread() {
        assertWorkerThread();
    }

    public static void checkMainThread() {
        assertMainThread();
    }

    public static void ensureUiThread() {
        assertMainThread();
    }
}
