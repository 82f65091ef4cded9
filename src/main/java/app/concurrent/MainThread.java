package app.concurrent;

import android.os.Handler;
import android.os.Looper;

/**
 * The main (UI) thread: its handler, and posting work to it.
 */
public final class MainThread {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private MainThread() {
    }

    public static Handler handler() {
        return HANDLER;
    }

    /** Runs the task on the main thread: at once when called there, else posted. */
    public static void post(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            HANDLER.post(task);
        }
    }
}
