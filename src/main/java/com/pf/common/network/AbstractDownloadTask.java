/*
 * Tracks one download through a settable future that subclasses complete with the file, and turns
 * that future plus progress callbacks into listener, future and reactive results. Progress
 * listeners live in a concurrent set, and notifyProgress passes a value to each of them.
 * createProgressStream registers a listener that pushes states into a replay subject. When the
 * future finishes, it pushes the final state of 1 and completes the subject, or errors it on
 * failure. createResultStream maps that stream to progress pairs, hands each to a consumer, and
 * resolves with the file pair on the first value equal to 1.
 */
package com.pf.common.network;

import androidx.annotation.CallSuper;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.base.Function;
import com.google.common.collect.Sets;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.network.DownloadTask2.DownloadTaskKey;
import com.pf.common.network.TypedPair.FilePair;
import com.pf.common.network.TypedPair.ProgressPair;

import com.google.common.base.Preconditions;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import app.futures.DefaultFutureCallback;
import app.futures.FutureCallbacks;
import tasks.ProgressListener;

import io.reactivex.subjects.ReplaySubject;

import java.io.File;
import java.util.Collection;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;

public abstract class AbstractDownloadTask implements DownloadTask {
    /**
     * Completed by subclasses; enqueue, observe and createProgressStream all wait on it, and
     * cancel cancels it.
     */
    public final SettableFuture<File> downloadFuture = SettableFuture.create();
    public final File file;
    public final DownloadTaskKey config;
    /**
     * Concurrent set, so listeners may be added or removed while notifyProgress iterates; adding
     * the same listener twice keeps one entry.
     */
    public final Collection<ProgressListener> listeners = Sets.newConcurrentHashSet();

    public AbstractDownloadTask(@NonNull DownloadTaskKey config, @NonNull File file) {
        this.config = config;
        this.file = file;
    }

    @Override
    @CallSuper
    public boolean cancel() {
        // Passing false cancels the future without interrupting a running thread. Cancellation
        // also runs the failure callback in createProgressStream, which errors its stream.
        // Subclasses overriding this must call it.
        return downloadFuture.cancel(false);
    }

    public final File getFile() {
        return file;
    }

    public final SettableFuture<File> getDownloadFuture() {
        return downloadFuture;
    }

    @NonNull
    public final DownloadTaskKey getConfig() {
        return config;
    }

    @NonNull
    public static Observable<DownloadState> createProgressStream(final AbstractDownloadTask task) {
        // Replays only the latest state, so a subscriber arriving later still gets the current
        // progress. Serializing keeps onNext calls from the listener thread and from the future
        // callback from overlapping.
        final io.reactivex.subjects.Subject subject = ReplaySubject.createWithSize(1).toSerialized();

        // Each call adds a listener to task.listeners; it is removed once the download finishes.
        final ProgressListener progressListener = new ProgressListener() {
            @Override
            public void onProgress(double progress) {
                // Values of 1 or more are dropped here, so the state with progress 1 comes only
                // from onSuccess, after the future has its result.
                if (progress < 1.0) {
                    subject.onNext(new DownloadState(task.getConfig(), progress, task.getFile()));
                }
            }
        };
        task.addListener(progressListener);

        FutureCallbacks.addCallbackOn(task.getDownloadFuture(), new DefaultFutureCallback<File>() {
            @Override
            public void onSuccess(File file) {
                // The listener is removed on success and on failure, including cancellation, so a
                // finished task stops calling into a completed subject.
                task.listeners.remove(progressListener);
                subject.onNext(new DownloadState(task.getConfig(), 1, task.getFile()));
                subject.onComplete();
            }

            @Override
            public void onFailure(Throwable t) {
                task.listeners.remove(progressListener);
                subject.onError(t);
            }
        }, CallingThread.ANY);

        // Seeds the subject with the current progress, so a subscriber gets a value before the
        // next report; getProgress is left to the subclass.
        task.notifyProgress(task.getProgress());

        return subject;
    }

    @NonNull
    public static Single<FilePair> createResultStream(Observable<DownloadState> stream, Consumer<ProgressPair> consumer, @Nullable Scheduler scheduler) {
        // Subscription happens on the io scheduler; if a scheduler is given, the consumer and the
        // result are delivered on it instead.
        Observable<DownloadState> newStream = stream.subscribeOn(io.reactivex.schedulers.Schedulers.io());
        if (scheduler != null) {
            newStream = newStream.observeOn(scheduler);
        }

        return newStream
                .map(new io.reactivex.functions.Function<DownloadState, ProgressPair>() {
                    @NonNull
                    @Override
                    public ProgressPair apply(@io.reactivex.annotations.NonNull DownloadState downloadState) throws Exception {
                        return new ProgressUpdate(downloadState);
                    }
                })
                .doOnNext(consumer)
                .filter(new Predicate<ProgressPair>() {
                    @Override
                    public boolean test(@io.reactivex.annotations.NonNull ProgressPair downloadState) throws Exception {
                        // Only the final state passes. For example, states 0.2, 0.7 and 1 give the
                        // consumer three calls and the Single one file pair. If the stream
                        // completes without a 1, firstOrError signals NoSuchElementException; a
                        // stream error passes straight through.
                        return downloadState.getValue() == 1;
                    }
                })
                .map(new io.reactivex.functions.Function<ProgressPair, FilePair>() {
                    @NonNull
                    @Override
                    public FilePair apply(@io.reactivex.annotations.NonNull ProgressPair downloadState) throws Exception {
                        // The cast holds because the first map built every item as a
                        // ProgressUpdate; the file pair takes its config and file from the carried
                        // state.
                        return new FileResult(ProgressUpdate.getState((ProgressUpdate) downloadState));
                    }
                })
                .firstOrError();
    }

    public void notifyProgress(@FloatRange(from = 0, to = 1) double progress) {
        // Listeners run one by one on the caller's thread; an exception from one stops the rest
        // from being called.
        for (ProgressListener listener : listeners) {
            listener.onProgress(progress);
        }
    }

    public final void addListener(@NonNull ProgressListener listener) {
        listeners.add(Preconditions.checkNotNull(listener));
    }

    @NonNull
    @Override
    public ListenableFuture<FilePair> enqueue(@Nullable ProgressListener listener) {
        if (listener != null) {
            // The listener stays in the set after the future completes; enqueue does not remove
            // it.
            addListener(listener);
        }
        return Futures.transform(getDownloadFuture(), new Function<File, FilePair>() {
            @NonNull
            @Override
            public FilePair apply(File file) {
                // The result uses the task's own file, not the value the future completed with.
                return new FileResult(getConfig(), getFile());
            }
        }, CallingThread.ANY);
    }

    @NonNull
    @Override
    public Single<FilePair> observe(@Nullable Consumer<ProgressPair> consumer) {
        return observeOn(consumer, null);
    }

    @NonNull
    @Override
    public Single<FilePair> observeOn(@Nullable Consumer<ProgressPair> consumer, @Nullable Scheduler scheduler) {
        if (consumer == null) {
            // Substitutes a consumer that ignores updates, since doOnNext needs one.
            consumer = new NoOpConsumer();
        }
        // A new progress listener is registered on each call, at call time rather than at
        // subscription.
        return createResultStream(createProgressStream(this), consumer, scheduler);
    }

    @NonNull
    @Override
    public Single<FilePair> observeDefault() {
        return observeOn(null, null);
    }

    public static final class DownloadState {
        public final DownloadTaskKey config;
        public final double progress;
        public final File file;

        public DownloadState(DownloadTaskKey config, double progress, File file) {
            this.config = config;
            this.progress = progress;
            this.file = file;
        }

        public static double getProgress(DownloadState state) {
            return state.progress;
        }

        public static File getFile(DownloadState state) {
            return state.file;
        }

        public static DownloadTaskKey getConfig(DownloadState state) {
            return state.config;
        }
    }

    public static final class ProgressUpdate extends ProgressPair {
        public final DownloadState state;

        public ProgressUpdate(DownloadState downloadState) {
            super(DownloadState.getConfig(downloadState), DownloadState.getProgress(downloadState));
            this.state = downloadState;
        }

        public static DownloadState getState(ProgressUpdate progressUpdate) {
            return progressUpdate.state;
        }
    }

    public static final class FileResult extends FilePair {

        public FileResult(DownloadState downloadState) {
            super(DownloadState.getConfig(downloadState), DownloadState.getFile(downloadState));
        }

        public FileResult(DownloadTaskKey config, File file) {
            super(config, file);
        }
    }

    public static final class NoOpConsumer implements Consumer<ProgressPair> {

        public NoOpConsumer() {
        }

        @Override
        public void accept(@io.reactivex.annotations.NonNull ProgressPair progressPair) throws Exception {
            // No-op
        }
    }
}
