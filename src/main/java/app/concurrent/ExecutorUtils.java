/*
 * Runs work off the calling thread in three ways: a pool with at most one worker whose threads
 * carry a fixed name and Android priority, fire-and-forget execution whose result is posted back
 * through the handler from MainThread, and blocking submission bounded by a timeout. CallbackTask
 * carries the callable, callback and handler to the worker and hands the result back by posting.
 * NamedThreadFactory builds PriorityThread instances, which apply their priority only once they
 * start running.
 */
package app.concurrent;

import android.os.Handler;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import app.util2.Callback;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Utilities that use ExecutorService.
 */
public class ExecutorUtils
{
    /**
     * With a core size of 0, a maximum of 1 and an unbounded queue, the pool never grows past one
     * thread, so tasks run one at a time in submission order; an idle worker ends after keepAlive
     * milliseconds. keepAlive must be above 0, because allowCoreThreadTimeOut(true) throws
     * IllegalArgumentException for a zero keep-alive.
     */
    public static ThreadPoolExecutor createNamedExecutor(@NonNull String threadName, int priority, @IntRange(from = 0) int keepAlive)
    {
        NamedThreadFactory tf = new NamedThreadFactory(threadName, priority);
        ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, keepAlive, TimeUnit.MILLISECONDS, new LinkedBlockingDeque<Runnable>(), tf);
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    /**
     * Submits a Callable task for execution and passes its result to the callback when it finishes execution.
     * The callback is posted through the handler from {@link MainThread#handler()}.
     */
    public static <T> void executeWithCallback(@NonNull Executor executor, @NonNull Callable<T> task, @NonNull Callback<T> callback)
    {
        // The handler is looked up on the calling thread; the callback later runs on whatever
        // thread that handler posts to, not on the executor thread.
        Handler handler = MainThread.handler();
        executor.execute(new CallbackTask<>(handler, task, callback));
    }

    /**
     * Submits the task to the ExecutorService and waits for its result up to the given timeout in milliseconds.
     */
    public static <T> T callWithTimeout(@NonNull ExecutorService executor, @NonNull Callable<T> task, @IntRange(from = 0) int timeout) throws InterruptedException
    {
        Future<T> future = executor.submit(task);
        try
        {
            // Blocks the caller for at most timeout milliseconds; the future is not cancelled, so
            // on a timeout the task keeps running in the executor.
            return future.get(timeout, TimeUnit.MILLISECONDS);
        }
        catch (ExecutionException e)
        {
            // A failure thrown by the task reaches the caller wrapped in an unchecked
            // RuntimeException.
            throw new RuntimeException(e);
        }
        catch (InterruptedException e)
        {
            throw e;
        }
        catch (TimeoutException e)
        {
            // A timeout is reported as an InterruptedException with the message "timeout", so
            // callers can tell it from a real interrupt only by that message.
            throw new InterruptedException("timeout");
        }
    }

    /**
     * Runs the callable on the executor thread, then posts the result to the handler so the
     * callback runs on the handler's thread.
     */
    public static class CallbackTask<T> implements Runnable
    {
        @NonNull
        public Handler handler;
        @NonNull
        public Callable<T> callable;
        @NonNull
        public Callback<T> callback;

        public CallbackTask(@NonNull Handler handler, @NonNull Callable<T> callable, @NonNull Callback<T> callback)
        {
            this.callable = callable;
            this.callback = callback;
            this.handler = handler;
        }

        @Override
        public void run()
        {
            // Stays null when call() throws, so the callback receives null both on failure and
            // when the callable itself returns null.
            T t = null;
            try
            {
                t = callable.call();
            }
            catch (Exception e)
            {
                // Simply ignore exception.
            }

            // Copied into finals so the anonymous Runnable below can capture them.
            final Callback<T> tCallback = callback;
            final T finalT = t;
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    tCallback.accept(finalT);
                }
            });
        }
    }

    public static class NamedThreadFactory implements ThreadFactory
    {
        public String name;
        public int priority;

        public NamedThreadFactory(@NonNull String name, int priority)
        {
            this.name = name;
            this.priority = priority;
        }

        @Override
        public Thread newThread(Runnable r)
        {
            return new PriorityThread(r, name, priority);
        }

        /**
         * Applies the priority inside run() because the one-argument
         * android.os.Process.setThreadPriority changes the thread that calls it, so it has to be
         * called on the new thread. The value is an Android process priority, not a
         * java.lang.Thread priority.
         */
        public static class PriorityThread extends Thread
        {
            public final int priority;
            public PriorityThread(Runnable runnable, String threadName, int priority)
            {
                super(runnable, threadName);
                this.priority = priority;
            }

            @Override
            public void run()
            {
                android.os.Process.setThreadPriority(priority);
                super.run();
            }
        }
    }
}
