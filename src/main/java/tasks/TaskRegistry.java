package tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.threading.ThreadFactories;

import com.google.common.util.concurrent.ListenableFuture;

import download.queue.TaskBuilder;
import download.queue.TaskExecutor;

import java.util.Collection;
import java.util.Collections;

/**
 * The app's one download executor: downloads are built on it, paused by the future they belong
 * to (their tasks are taken off it) and resumed by giving those tasks back.
 */
public final class TaskRegistry {
    public static final int THREADS = 4;
    public static final TaskExecutor EXECUTOR = new TaskExecutor(THREADS, ThreadFactories.named("DownloadTask"));

    private TaskRegistry() {
    }

    public static TaskBuilder newBuilder() {
        return EXECUTOR.newBuilder();
    }

    /**
     * Cancels the queued and running parts of the download keyed by future and returns them.
     */
    public static Collection<Runnable> pause(@NonNull ListenableFuture<?> future) {
        return EXECUTOR.cancelByKey(future);
    }

    public static void resume(@Nullable Collection<Runnable> tasks) {
        EXECUTOR.executeAll(tasks == null ? Collections.<Runnable>emptyList() : tasks);
    }
}
