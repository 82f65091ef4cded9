package util;

import androidx.annotation.Nullable;

import java.util.concurrent.TimeUnit;

import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;

/**
 * Runs a tile's task again and again (the launcher's ad tile reloads its ad this way), on the
 * given scheduler, while it is resumed. Pausing keeps the time already waited; restart begins a
 * full period again.
 */
public final class TileScheduler {
    public static final long PERIOD_MILLIS = TimeUnit.SECONDS.toMillis(30);

    private final Scheduler scheduler;
    @Nullable
    private Runnable task;
    @Nullable
    private Disposable pending;
    private long remainingMillis = PERIOD_MILLIS;
    private long startedAt;
    private boolean active;

    public TileScheduler(Scheduler scheduler) {
        this.scheduler = scheduler;
    }

    /** The task to run from now on; null stops the schedule. */
    public synchronized void setTask(@Nullable Runnable task) {
        this.task = task;
        if (task == null) {
            cancel();
        }
    }

    public synchronized void resume() {
        active = true;
        if (pending != null || task == null) {
            return;
        }
        startedAt = System.currentTimeMillis();
        pending = scheduler.scheduleDirect(this::fire, remainingMillis, TimeUnit.MILLISECONDS);
    }

    public synchronized void pause() {
        active = false;
        if (pending == null) {
            return;
        }
        pending.dispose();
        pending = null;
        remainingMillis = Math.max(0, remainingMillis - (System.currentTimeMillis() - startedAt));
    }

    /** Stops the schedule; the next resume waits a full period. */
    public synchronized void cancel() {
        if (pending != null) {
            pending.dispose();
            pending = null;
        }
        remainingMillis = PERIOD_MILLIS;
    }

    public synchronized void restart() {
        cancel();
        resume();
    }

    private void fire() {
        Runnable toRun;
        synchronized (this) {
            pending = null;
            remainingMillis = PERIOD_MILLIS;
            toRun = task;
        }
        if (toRun != null) {
            toRun.run();
            synchronized (this) {
                if (active) {
                    resume();
                }
            }
        }
    }
}
