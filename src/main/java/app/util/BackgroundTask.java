/*
 * Wraps AsyncTask so subclasses implement doWork and the results reach a Callback. doWork runs on
 * the worker thread, and any Throwable it throws is kept in error instead of escaping. On the main
 * thread, onPostExecute then routes to onSuccess or onError, and onFinished follows either way, as
 * it also does after cancellation. Subclasses may override these hooks; the defaults forward to
 * the callback.
 */
package app.util;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

public abstract class BackgroundTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    public interface Callback<Result> {

        void onSuccess2(BackgroundTask<?, ?, Result> task, Result result);

        void onCancelled2(BackgroundTask<?, ?, Result> task, Result result);

        void onFinished(BackgroundTask<?, ?, Result> task, Result result);

        void onError(BackgroundTask<?, ?, Result> task, Throwable error) throws Throwable;
    }

    public static final Callback<?> noOpCallback = new NoOpCallback<>();

    /**
     * Defaults to the shared no-op callback, whose onError rethrows, so failures of a task started
     * without a callback still surface.
     */
    public Callback<Result> callback = (Callback<Result>) noOpCallback;
    public Throwable error;

    public static class NoOpCallback<Result> implements Callback<Result> {

        @Override
        public void onSuccess2(BackgroundTask<?, ?, Result> task, Result result) {
            // do nothing
        }

        @Override
        public void onCancelled2(BackgroundTask<?, ?, Result> task, Result result) {
            // do nothing
        }

        @Override
        public void onFinished(BackgroundTask<?, ?, Result> task, Result result) {
            // do nothing
        }

        @Override
        public void onError(BackgroundTask<?, ?, Result> task, Throwable error) throws Throwable {
            throw error;
        }

    }

    @Override
    public final Result doInBackground(Params... params) {
        try {
            return doWork(params);
        } catch (Throwable e) {
            // Stored for onPostExecute; the null returned here is also what onFinished receives.
            error = e;
            return null;
        }
    }

    public abstract Result doWork(Params... params)  throws Throwable;

    /**
     * Empty and final, so cancellation handling lives only in onCancelled(Result), which runs the
     * cancelled callback and then onFinished.
     */
    @Override
    public final void onCancelled() {
    }

    @Override
    public void onCancelled(Result result) {
        callback.onCancelled2(this, result);
        onFinished(result);
    }

    @Override
    public final void onPostExecute(Result result) {
        try {
            Throwable error = this.error;
            if (error == null) {
                onSuccess(result);
            } else {
                try {
                    onError(error);
                } catch (Throwable e) {
                    // Throwables from onError, including the no-op callback's rethrow, leave
                    // through Exceptions.propagate, but the finally block runs onFinished before
                    // they escape.
                    throw Exceptions.propagate(e);
                }
            }
        } finally {
            onFinished(result);
        }
    }

    public void onSuccess(Result result) {
        callback.onSuccess2(this, result);
    }

    public void onError(Throwable error) throws Throwable {
        callback.onError(this, error);
    }

    public void onFinished(Result result) {
        callback.onFinished(this, result);
    }

    /**
     * Uses the shared AsyncTask thread pool, so tasks may run in parallel; like any AsyncTask, an
     * instance can be executed only once.
     */
    public BackgroundTask<Params, Progress, Result> start(Callback<Result> callback, Params ... params) {
       return executeWith(callback, AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    public BackgroundTask<Params, Progress, Result> executeWith(Callback<Result> callback, Executor executor, Params ... params) {
        // A null callback keeps whatever callback is already set, which is the no-op one by
        // default.
        if (callback != null) {
            this.callback = callback;
        }
        executeOnExecutor(executor, params);
        return this;
    }
}
