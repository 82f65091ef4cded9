package app.store;

import androidx.annotation.NonNull;

import io.reactivex.Completable;

/**
 * The shared queue the store's list reloads go through, so one reload never runs interleaved with
 * another: each task starts once the one enqueued before it has ended (either way).
 */
public final class TaskQueues {
    public static final TaskQueues INSTANCE = new TaskQueues();

    private final CompletableQueue queue = new CompletableQueue();

    private TaskQueues() {
    }

    public CompletableQueue getQueue() {
        return queue;
    }

    /** Runs enqueued tasks one after another, in the order they were enqueued. */
    public static final class CompletableQueue {
        private Completable tail = Completable.complete();

        /**
         * The task, to run after the tasks enqueued before it; the returned Completable runs it
         * once (later subscribers get the same result).
         */
        @NonNull
        public synchronized Completable enqueue(@NonNull Completable task) {
            Completable run = tail.onErrorComplete().andThen(task).cache();
            tail = run;
            return run;
        }
    }
}
