package com.pf.common.utility;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import app.appinfo.PfCommons;
import app.threading.PfThreadPoolExecutor;
import app.threading.ThreadFactories;
import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A chainable background task: the result of one task is passed as the parameter of the next task,
 * and errors and cancellation are passed down the chain as well.
 */
public abstract class PromisedTask<TParam, TProgress, TResult> {
    public static class TaskError extends Throwable {
        public int errorCode = -Integer.MAX_VALUE;
        public String message = "";

        public TaskError(Throwable throwable) {
            super(throwable);
        }

        public TaskError() {
            super();
        }

        public TaskError withCode(int code) {
            errorCode = code;
            return this;
        }

        public TaskError withMessage(String msg) {
            message = msg;
            return this;
        }

        @Override
        public String toString() {
            return "errorCode:" + errorCode + ", "
                    + "message:" + message + ", "
                    + "detail message:" + getMessage();
        }
    }

    public static class Placeholder {
    };
    
    /**
     * This thread pool will be used if the developer doesn't provide one
     */
    public static final Executor DEFAULT_EXECUTOR =
            PfThreadPoolExecutor.newFixedThreadPool(20, ThreadFactories.named("PROMISE_TASK_DEFAULT_EXECUTOR"));
    /**
     * Pool sizes scale with the processor count: with 4 processors the core size is 5 and the
     * maximum is 9.
     */
    public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    public static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    public static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;
    public static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        public final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(@NonNull Runnable r) {
            return new Thread(r, "PromisedTask #" + mCount.getAndIncrement());
        }
    };
    /**
     * Holds at most 128 waiting runnables for the tracking executor.
     */
    public static final BlockingQueue<Runnable> POOL_WORK_QUEUE = new LinkedBlockingQueue<Runnable>(128);

    // debug
    public static final Executor TRACKING_EXECUTOR = new PfThreadPoolExecutor(
            CORE_POOL_SIZE,
            MAX_POOL_SIZE,
            1,
            TimeUnit.SECONDS,
            POOL_WORK_QUEUE,
            THREAD_FACTORY
    ) {
        public class ThreadRecord {
            public final StackTraceElement stackTrace; // the position where the task was submitted
            public final Thread thread;

            public ThreadRecord(StackTraceElement stackTrace, Thread thread) {
                this.stackTrace = stackTrace;
                this.thread = thread;
            }
        }

        // Entries are keyed by the runnable's hash code, so two live runnables with equal hash
        // codes overwrite each other's records.
        public ConcurrentHashMap<Integer, StackTraceElement> stackTraces = new ConcurrentHashMap<>();
        // map from hash code of runnable to a thread on which task is running
        public ConcurrentHashMap<Integer, ThreadRecord> runningTasks = new ConcurrentHashMap<>();


        @Override
        public void afterExecute(Runnable r, Throwable t) {
            super.afterExecute(r, t);
            runningTasks.remove(r.hashCode());
        }

        @Override
        public void beforeExecute(Thread t, Runnable r) {
            // Moves the submission frame into the running record when a worker picks the runnable
            // up; afterExecute drops that record again.
            runningTasks.put(r.hashCode(), new ThreadRecord(stackTraces.remove(r.hashCode()), t));
            super.beforeExecute(t, r);
        }

        @Override
        public void execute(Runnable command) {
            // Index 4 keeps one frame a fixed depth above this method. Adding or removing a
            // wrapper between the submitter and execute changes which caller is recorded.
            StackTraceElement[] stacks = Thread.currentThread().getStackTrace();
            stackTraces.put(command.hashCode(), stacks[4]);
            runningTasks.isEmpty();
            super.execute(command);
        }
    };



    /**
     * The actual code that runs on the executor.
     */
    public static class AsyncRunner<TParam, TProgress, TResult> extends AsyncTask<TParam, TProgress, TResult> {
        public PromisedTask<TParam, TProgress, TResult> task; // the task that owns this runner; null once it has completed or been cancelled

        public AsyncRunner(PromisedTask<TParam, TProgress, TResult> asyncTaskTask) {
            task = asyncTaskTask;
        }

        @Override
        @SafeVarargs
        public final TResult doInBackground(TParam... params) {
            TResult result = null;
            try {
                // The runner always receives exactly one parameter, packed by asArray.
                result = task.doWork(params[0]);
            } catch (TaskError te) {
                // Errors with code 0 are passed on without being logged.
                if (te.errorCode != 0) {
                    Log.errorThrowable("PromisedTask", "", te);
                }
                // reportError cancels this runner, so onCancelled runs next instead of
                // onPostExecute, and handleCancel passes the stored error down the chain.
                if (task != null) {
                    task.reportError(te);
                }
            } catch (OutOfMemoryError e) {
                Log.errorThrowable("PromisedTask", "", e);
                if (task != null) {
                    task.reportError(new TaskError(e)
                            .withCode(-2147483642)
                            .withMessage("OOM"));
                }
                System.gc();
            } catch (Exception e) {
                Log.errorThrowable("PromisedTask", "", e);
                if (task != null) {
                    task.reportError(new TaskError(e)
                            .withCode(-2147483647)
                            .withMessage("FAIL"));
                }
            }

            return result;
        }


        @Override
        public void onProgressUpdate(Object... values) {
            if (task != null) {
                // Only the first progress value is forwarded, and it is relayed through each next
                // task.
                task.publishProgress(values[0]);
            }
        }

        @Override
        public void onCancelled() {
            // Clearing task means each runner delivers at most one of cancellation or completion.
            if (task != null) {
                task.handleCancel();
                task = null;
            }
        }

        @Override
        public void onPostExecute(TResult result) {
            // Runs on the main thread, so complete and every ResultTask's onResult run there too.
            if (task != null) {
                task.complete(result);
                task = null;
            }
        }
    }

    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public Executor executor = DEFAULT_EXECUTOR;
    // the task used to do the real work
    public AsyncRunner<TParam, TProgress, TResult> asyncTask = null;
    /**
     * Only reportError uses it, and only once this task is already cancelled or finished.
     */
    public PromisedTask<?, ?, ?> routeTask;
    // the next task that should be processed
    public PromisedTask<TResult, ?, ?> nextTask = null;
    // the delay time to run this task, unit: millisecond
    public long delayMillis = 0;

    // if there is an exception, save it in order to be delivered and made accessible to the dependant tasks
    public TaskError taskError = null;

    /**
     * Set only after complete has started the next task. chainTo and setNext read it to start a
     * next task that is attached later, using the stored result.
     */
    public Boolean finished = false;
    private TResult result = null;

    /**
     * Initializing the task with default executor
     */
    public PromisedTask() {
        // AsyncTask allows only one execution, so a task can be started once.
        asyncTask = new AsyncRunner<>(this);
    }

    public static <TParam, TProgress, TResult> PromisedTask<List<TParam>, TProgress, List<TResult>> sequence(
            List<PromisedTask<TParam, TProgress, TResult>> taskList) {
        final List<TResult> collectResult = new ArrayList<>();
        final CollectTask collectTask = new CollectTask(collectResult, taskList);

        return new PromisedTask<List<TParam>, TProgress, List<TResult>>() {
            public boolean first = true;

            @Override
            public void runOnExecutor(Executor executor, List<TParam> param) {
                /*
                 * when runOnExecutor was called by user, is the first time
                 */
                if (first) {
                    first = false;
                    // collectTask completes by calling executeOn on this task with null, which
                    // reaches the else branch below. doWork then ignores that null and returns the
                    // collected list.
                    collectTask.setNext(this);
                    collectTask.executeOn(executor, param);
                } else {
                    /*
                     * because "collectTask" was executed on executor, when it completed,
                     * it will call complete, which will also call "runOnExecutor", so
                     * should call supper class to continue the following chain execution
                     */
                    super.runOnExecutor(executor, param);
                }
            }

            @Override
            public void cancel() {
                // Detaching first keeps collectTask's cancellation from cascading back into this
                // task.
                collectTask.nextTask = null;
                collectTask.cancelTask(true);

                super.cancel();
            }

            @Override
            public void onError(TaskError e) {
                // collectTask 在 reportError 中已经被cancel
                collectTask.nextTask = null;
                // nextTask was cleared just above, so the error does not bounce back into this
                // task.
                collectTask.reportError(e);

                super.onError(e);
            }

            @Override
            public List<TResult> doWork(List<TParam> param) {
                return collectResult;
            }
        };
    }

    /**
     * Implement this function to do the real work
     *
     * @param param the parameter
     * @return the work result
     * @throws TaskError
     */
    public TResult doWork(TParam param) throws TaskError {
        return run(param);
    }

    /**
     * The same work under the name some callers override: doWork runs it.
     */
    public TResult run(TParam param) throws TaskError {
        throw new UnsupportedOperationException("PromisedTask needs doWork or run");
    }

    /**
     * Chain the callback to this task. The callback will be executed when current task was finished;
     * or pass error to callback when there is an error occurs.
     *
     * @param callback the callback is a ResultTask
     */
    public synchronized final void chainTo(ResultTask<TResult> callback) {
        // Synchronized with complete, so a callback attached during completion is started exactly
        // once: either complete sees it here, or this method sees finished.
        nextTask = callback;

        // reports the error if there is one occurring
        if (taskError != null) {
            callback.reportError(taskError);
            return;
        }

        if (Boolean.TRUE.equals(finished)) {
            nextTask.executeOn(executor, result);
        }
    }

    /**
     * execute2 under the name some callers use.
     */
    public final PromisedTask<TParam, TProgress, TResult> execute(TParam param) {
        return execute2(param);
    }

    /**
     * setNext under the name some callers use.
     */
    public final <TProgress2, TResult2> PromisedTask<TResult, TProgress2, TResult2> then(PromisedTask<TResult, TProgress2, TResult2> task) {
        return setNext(task);
    }

    /**
     * chainTo under the name some callers use; returns this task.
     */
    public final PromisedTask<TParam, TProgress, TResult> done(ResultTask<TResult> callback) {
        chainTo(callback);
        return this;
    }

    /**
     * Executes the task on the current executor.
     *
     * @param param the parameter
     */
    public final PromisedTask<TParam, TProgress, TResult> execute2(TParam param) {
        return executeOn(executor, param);
    }

    /**
     * Execute the task on the specified executor.
     *
     * @param executor the executor
     * @param param    the parameter
     * @return this task
     */
    public final PromisedTask<TParam, TProgress, TResult> executeOn(Executor executor, TParam param) {
        this.executor = executor;
        // A cancelled task is skipped without notice: no error or cancel reaches the next task
        // from here.
        if (!asyncTask.isCancelled()) {
            if (delayMillis > 0) {
                // Delayed starts are posted to the main thread. They re-check cancellation when
                // they fire, because the task may be cancelled during the delay.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (asyncTask.isCancelled()) {
                            return;
                        }
                        runOnExecutor(executor, param);
                    }
                }, delayMillis);
            } else {
                runOnExecutor(executor, param);
            }
        }

        return this;
    }

    public void runOnExecutor(Executor executor, TParam param) {
        try {
            asyncTask.executeOnExecutor(executor, asArray(param));
        } catch (RejectedExecutionException e) {
            // Rejection becomes an ordinary task error, so downstream tasks see a failure and
            // executeOn does not throw.
            reportError(new TaskError().withCode(-2147483647).withMessage("The executor is shut down"));
        }
    }

    public void handleCancel() {
        // With no next task, cancel only clears the link. Otherwise a stored error wins over
        // cancellation, so downstream learns why this task stopped.
        if (nextTask == null) {
            cancel();
            return;
        }

        if (taskError != null) {
            nextTask.reportError(taskError);
        } else {
            nextTask.cancel();
        }

        clearNext();
    }

    public void onError(TaskError error) {
    }

    /**
     * Runs on the main thread with this task's result, before the next task starts.
     */
    public void onDone(TResult result) {
    }

    public void onErrorCode(int statusCode) {
    }

    /**
     * Get the result
     *
     * @throws InterruptedException
     * @throws ExecutionException
     * @throws CancellationException
     */
    final public TResult get2() throws InterruptedException, ExecutionException, CancellationException {
        // In debug builds a main-thread call is only logged; it still blocks.
        if (PfCommons.isDebuggable() && PfCommons.isMainThread()) {
            Log.errorArgs(new RuntimeException("Don't call get() in main thread"));
        }

        // Also throws CancellationException after an error, since reportError cancels the runner.
        return asyncTask.get();
    }

    /**
     * Wait the result in a specified time
     *
     * @param timeout  the specified time
     * @param timeUnit the unit of #timeout
     * @throws InterruptedException
     * @throws ExecutionException
     * @throws TimeoutException
     * @throws CancellationException
     */
    final public TResult getWithTimeout(long timeout, TimeUnit timeUnit) throws InterruptedException, ExecutionException, TimeoutException, CancellationException {
        if (PfCommons.isDebuggable() && PfCommons.isMainThread()) {
            Log.errorArgs(new RuntimeException("Don't call get() in main thread"));
        }

        return asyncTask.get(timeout, timeUnit);
    }

    public final boolean isCancelled() {
        return asyncTask.isCancelled();
    }

    /**
     * Cancels the next task and detaches it.
     */
    public void cancel() {
        // Cancellation cascades down the whole chain before the link is dropped.
        if (null != nextTask) {
            nextTask.cancel();
        }

        clearNext();
    }

    final public boolean cancelTask(boolean mayInterruptIfRunning) {
        return asyncTask.cancel(mayInterruptIfRunning);
    }


    public synchronized void complete(TResult result) {
        // The result is stored before the next task starts, and finished is set last. chainTo and
        // setNext rely on both under the same lock.
        this.result = result;
        onDone(result);
        if (null != nextTask) {
            nextTask.executeOn(executor, result);
        }

        finished = true;
    }

    public void publishProgress(Object progress) {
        if (null != nextTask) {
            nextTask.publishProgress(progress);
        }
    }

    /**
     * Reports error to the dependant tasks.
     *
     * @param error the error occurs
     */
    public final void reportError(TaskError error) {
        this.taskError = error;

        // A cancelled or finished runner cannot be cancelled again to deliver the error, so it is
        // forwarded directly to the route and next tasks.
        if (isCancelled() || Boolean.TRUE.equals(finished)) {
            if (routeTask != null) {
                routeTask.reportError(error);
            }

            if (nextTask != null) {
                nextTask.reportError(error);
            }
            Log.debug("PromisedTask", "reportError: mRouteTask:" + routeTask + ", mNextTask:" + nextTask);
        } else {
            // Cancelling makes the runner end in onCancelled, where handleCancel hands the stored
            // error to the next task. onError and onErrorCode run on the thread that reported the
            // error.
            cancelTask(true);

            this.onError(error);
            this.onErrorCode(error.errorCode);
        }
    }

    public void clearNext() {
        nextTask = null;
    }

    public void transferNext(PromisedTask<?, ?, TResult> fromTask) {
        // Detaching from fromTask leaves this task as the only one that starts or fails the moved
        // next task.
        setNext(fromTask.nextTask);
        fromTask.nextTask = null;
    }

    final public synchronized <TProgress2, TResult2> PromisedTask<TResult, TProgress2, TResult2> setNext(PromisedTask<TResult, TProgress2, TResult2> task) {
        nextTask = task;

        if (taskError != null) {
            task.reportError(taskError);
            return task;
        }

        if (Boolean.TRUE.equals(finished)) {
            nextTask.executeOn(executor, result);
        }

        return task;
    }

    public <T1, T2, T3> PromisedTask<T1, T2, T3> setRouteTask(PromisedTask<T1, T2, T3> routeTask) {
        this.routeTask = routeTask;

        return routeTask;
    }

    public final PromisedTask<TParam, TProgress, TResult> setDelay(long delayMillis) {
        // Read when executeOn is called, so it must be set before that.
        this.delayMillis = delayMillis;

        return this;
    }

    public final void fail(int errorCode) {
        // The error carries only the given code.
        reportError(new TaskError().withCode(errorCode));
    }

    public static <TParam, TProgress, TResult> PromisedTask<TParam, TProgress, TResult> whenAll(
            List<PromisedTask<TParam, TProgress, TResult>> taskList) {
        return new WhenAllTask<>(taskList);
    }

    public Completable toCompletable() {
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(final CompletableEmitter emitter) {
                // Subscribing chains a task after this one, and its doWork, cancel and onError
                // forward to the emitter. If this task has already finished or failed, setNext
                // delivers at once.
                setNext(new PromisedTask<TResult, TProgress, TResult>() {
                    @Override
                    public TResult doWork(TResult tResult) {
                        emitter.onComplete();

                        return tResult;
                    }

                    @Override
                    public void cancel() {
                        // A failed task is also cancelled after its onError: the emitter has ended then.
                        emitter.tryOnError(new CancellationException());
                    }

                    @Override
                    public void onError(TaskError error) {
                        emitter.onError(error);
                    }
                });
            }
        });
    }

    public Single<TResult> toSingle() {
        return Single.create(new SingleOnSubscribe<TResult>() {
            @Override
            public void subscribe(final SingleEmitter<TResult> emitter) {
                // Same as toCompletable, but the result reaches the emitter through onSuccess.
                setNext(new PromisedTask<TResult, TProgress, TResult>() {
                    @Override
                    public TResult doWork(TResult tResult) {
                        emitter.onSuccess(tResult);

                        return tResult;
                    }

                    @Override
                    public void cancel() {
                        // A failed task is also cancelled after its onError: the emitter has ended then.
                        emitter.tryOnError(new CancellationException());
                    }

                    @Override
                    public void onError(TaskError error) {
                        emitter.onError(error);
                    }
                });
            }
        });
    }

    /**
     * End of a chain: complete calls onResult and never starts a next task, so onResult runs on
     * the main thread.
     */
    public static abstract class ResultTask<TResult2> extends PromisedTask<TResult2, Void, TResult2> {
        /**
         * The result; callers override this or onDone (the same hook under its other name).
         */
        public void onResult(TResult2 result) {
            onDone(result);
        }

        @Override
        public TResult2 doWork(TResult2 param) {
            return param;
        }

        @Override
        public void complete(TResult2 result) {
            onResult(result);
        }
    }

    /**
     * A ResultTask whose error code also arrives in onError(int).
     */
    public static abstract class TaskCallback<TResult2> extends ResultTask<TResult2> {
        public void onError(int errorCode) {
        }

        @Override
        public void onErrorCode(int statusCode) {
            onError(statusCode);
        }
    }

    /**
     * TaskCallback under the other name callers use.
     */
    public static abstract class Callback<TResult2> extends TaskCallback<TResult2> {
    }

    /**
     * onResult runs inside doWork on the executor thread, and complete does nothing.
     */
    public static abstract class VoidResultTask<TResult2> extends ResultTask<TResult2> {

        @Override
        public abstract void onResult(TResult2 result);

        @Override
        public TResult2 doWork(TResult2 param) {
            onResult(param);

            // discard param, return null
            return null;
        }

        @Override
        public void complete(TResult2 result) {

        }
    }

    @SuppressWarnings("unchecked")
    @SafeVarargs
    public final TParam[] asArray(TParam... p) {
        // Packs the single parameter into the array doInBackground reads as params[0].
        return p;
    }
}
