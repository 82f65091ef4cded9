package download.queue;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collection;
import java.util.concurrent.ThreadFactory;

public final class TaskExecutor {
    public final TaskThreadPool executor;

    /**
     * threadCount becomes both the pool size and the queue's initial capacity. Below 1 is rejected
     * here.
     */
    public TaskExecutor(@IntRange final int threadCount, @Nullable final ThreadFactory threadFactory) {
        if (threadCount < 1) {
            throw new IllegalArgumentException("threadCount=" + threadCount + " < 1");
        }
        this.executor = TaskThreadPool.create(threadCount, threadFactory);
    }

    @NonNull
    public TaskBuilder newBuilder() {
        return new TaskBuilder(executor);
    }

    /**
     * Submits every task while holding the queue's lock.
     */
    public void executeAll(@NonNull final Collection<Runnable> tasks) {
        executor.executeAll(tasks);
    }

    /**
     * Cancel tasks associated with the given key.
     *
     * @param key The key of the task group to be cancel
     * @return The set of tasks that were canceled
     */
    public Collection<Runnable> cancelByKey(@NonNull final Object key) {
        return executor.cancelByKey(key);
    }
}
