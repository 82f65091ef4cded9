/*
 * Runs download tasks on a fixed number of threads that pull from a TaskQueue, and records which
 * tasks are between beforeExecute and afterExecute so the queue can pause or stop them by key.
 * That set is only touched while holding the queue's monitor, the same lock TaskQueue's methods
 * take, so bindKey and removeByKey iterate it without it changing underneath them. A task that
 * finishes after acknowledging a pause is put back into the queue to run again later.
 */
package download.queue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.threading.PfThreadPoolExecutor;
import com.pf.common.downloader.Task;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import checks.Preconditions2;

public final class TaskThreadPool extends PfThreadPoolExecutor {
    /**
     * Identity-based set: tasks are matched by reference, not equals.
     */
    public final Set<Runnable> runningTasks = Collections.newSetFromMap(new IdentityHashMap<Runnable, Boolean>());
    @NonNull
    public final TaskQueue queue;

    public TaskThreadPool(final int threadCount, @NonNull final TaskQueue queue
            , @Nullable final ThreadFactory threadFactory) {
        // Core and maximum sizes are equal, so the pool never grows past threadCount.
        super(threadCount, threadCount, 0L, TimeUnit.MILLISECONDS, queue, threadFactory);
        this.queue = queue;
    }

    @Override
    public void afterExecute(final Runnable r, final Throwable t) {
        super.afterExecute(r, t);
        synchronized (queue) {
            runningTasks.remove(r);
            final Task task = (Task)r;
            // A task that acknowledged a pause is re-added through queue.add, which puts it in
            // pendingQueue with the other waiting tasks.
            if (task.isPauseAcknowledged()) {
                // suspended / paused
                queue.add(task);
            }
        }
    }

    @Override
    public void beforeExecute(final Thread t, final Runnable r) {
        synchronized (queue) {
            runningTasks.add(r);
        }
        super.beforeExecute(t, r);
    }

    @Override
    public <T> RunnableFuture<T> newTaskFor(final Callable<T> callable) {
        // Only execute is supported; submit goes through newTaskFor and fails here, which keeps
        // every queued element a Task that TaskQueue can cast.
        throw new UnsupportedOperationException();
    }

    public void rebindQueueKey(@NonNull final Object key) {
        synchronized (queue) {
            queue.rebindKey(key, runningTasks);
        }
    }

    public void executeAll(@NonNull final Collection<Runnable> tasks) {
        synchronized (queue) {
            // Holding the queue lock across the loop keeps worker threads waiting in take or poll
            // from reacquiring the monitor until every task in the batch has been passed to
            // execute.
            for (final Runnable task : tasks) {
                this.execute(task);
            }
        }
    }

    /**
     * Cancel tasks associated with the given key.
     *
     * @param key The key of the task group to be cancel
     * @return The set of tasks that were canceled
     */
    public Collection<Runnable> cancelByKey(@NonNull final Object key) {
        synchronized (queue) {
            Preconditions2.checkNotNull(key, "key == null");
            // Runs under the queue lock, so runningTasks cannot change while removeByKey iterates
            // it.
            return queue.removeByKey(key, runningTasks);
        }
    }

    @Override
    public <T> RunnableFuture<T> newTaskFor(final Runnable runnable, final T value) {
        throw new UnsupportedOperationException();
    }

    public static TaskThreadPool create(final int threadCount, @Nullable final ThreadFactory threadFactory) {
        return new TaskThreadPool(threadCount, new TaskQueue(threadCount), threadFactory);
    }

    @NonNull
    @Override
    public TaskQueue getQueue() {
        return queue;
    }
}
