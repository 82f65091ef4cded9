package app.util;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import java.util.AbstractList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements the {@link List} interface loading its content in the background
 *
 * @param <T> the type of elements in the list
 */
public class LoadingList<T> extends AbstractList<T> {

    /**
     * Stays empty until the load succeeds, so size() returns 0 while loading.
     */
    public List<? extends T> items = Collections.emptyList();
    public BackgroundTask<?, ?, List<? extends T>> loadTask;

    @MainThread
    public void onLoaded() {
        // subclasses may implement
    }

    @MainThread
    public void onLoadFailed(Throwable error) throws Throwable {
        throw Exceptions.propagate(error);
    }

    @MainThread
    public void onLoadCancelled() {
        // subclasses may implement
    }

    /**
     * Construction starts the load at once, and the callbacks below run on the main thread
     * afterwards.
     */
    @MainThread
    public LoadingList(@NonNull final Callable<? extends List<? extends T>> callable) {
        new BackgroundTask<Void, Void, List<? extends T>>() {

            private boolean completed;

            @Override
            public List<? extends T> doWork(Void... params) throws Throwable {
                return callable.call();
            }

            @Override
            public void onPreExecute() {
                // Non-null from pre-execute until onFinished, so it marks a load in progress.
                loadTask = this;
            }

            @Override
            public void onError(Throwable error) throws Throwable {
                completed = true;
                onLoadFailed(error);
            }

            @Override
            public void onSuccess(List<? extends T> data) {
                completed = true;
                items = data;
                onLoaded();
            }

            // BackgroundTask calls onFinished after success, error and cancellation alike, so
            // onLoadCancelled runs only when neither success nor error was reported.
            @Override
            public void onFinished(List<? extends T> data) {
                loadTask = null;
                if (!completed) {
                    onLoadCancelled();
                }
            }
        }.execute();
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public T get(int i) {
        return items.get(i);
    }
}
