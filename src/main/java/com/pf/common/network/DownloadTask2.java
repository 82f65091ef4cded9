/*
 * Runs one multi-part download as a NetworkTask whose result is the downloaded File. The
 * constructor builds a MultiPartTaskManager from a DownloadTaskBuilder. The first compute() starts
 * that manager, and a compute() after a pause resumes the runnables saved by that pause instead.
 * compute() then polls progress every 100 ms, passes it to the registered ProgressListeners, and
 * checks for abort between polls. Lifecycle events (created, started, aborted, result, completed,
 * failed) go to the TaskEventSink taken from the builder.
 */
package com.pf.common.network;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import checks.Preconditions2;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.downloader.MultiPartTaskManager;
import com.pf.common.downloader.Priority;
import com.pf.common.utility.Log;
import download.queue.TaskBuilder;
import app.futures.DefaultFutureCallback;
import app.futures.FutureCallbacks;
import vq.PartCleaner;
import tasks.ProgressListener;
import tasks.TaskEventSink;
import tasks.TaskRegistry;
import app.util.Exceptions;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class DownloadTask2 extends NetworkTask<File> {
    private final
    @Nullable
    DownloadTaskKey key;
    /**
     * Guarded by this; getListeners copies it under the lock so notifyProgress can call listeners
     * without holding it.
     */
    private final List<ProgressListener> listeners = new ArrayList<>();
    private final boolean cleanParts;
    private final
    @Nullable
    TaskEventSink eventSink;
    private
    @Nullable
    volatile ListenableFuture<MultiPartTaskManager.DownloadResult> downloadFuture;
    /**
     * Last polled value, read from other threads through getProgress; it is exactly 1.0 once the
     * polling loop ends normally.
     */
    private volatile double progress;
    private
    @Nullable
    volatile Collection<Runnable> pausedRunnables;
    private
    @Nullable
    PartCleaner partCleaner;

    private final File file;
    private final MultiPartTaskManager manager;

    public void addListener(ProgressListener listener) {
        synchronized (this) {
            listeners.add(listener);
        }
    }

    /**
     * Tags the manager with this task's future, the same future compute() later passes to
     * TaskRegistry.pause. Threads is applied only when positive, and maxParallel only when it
     * differs from the builder's Integer.MAX_VALUE default.
     */
    private MultiPartTaskManager createManager(final DownloadTaskBuilder builder) {
        TaskBuilder taskBuilder = TaskRegistry.newBuilder().setTag(getFuture())
                .setPriority(Priority.BACKGROUND)
                .setIgnoreRange(DownloadTaskBuilder.isCleanParts(builder))
                .setIgnoreCache(DownloadTaskBuilder.isKeepParts(builder))
                .setSource(DownloadTaskBuilder.getUri(builder), DownloadTaskBuilder.getFile(builder));

        if (DownloadTaskBuilder.getThreads(builder) > 0) {
            taskBuilder.setFileSize(DownloadTaskBuilder.getThreads(builder));
        }

        if (DownloadTaskBuilder.getMaxParallel(builder) != Integer.MAX_VALUE) {
            taskBuilder.setPartCount(DownloadTaskBuilder.getMaxParallel(builder));
        }

        // Handed to setOnPartStart. On success it reports onAborted if the task was already paused
        // or done, rethrows any other throwable, and reports onStarted in every case through
        // finally, even right after onAborted.
        final SettableFuture<Void> future = SettableFuture.create();
        FutureCallbacks.addCallback(future, new FutureCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                try {
                    throwIfAborted();
                } catch (AbortByPausedException | AbortByDoneException e) {
                    getEventSink(DownloadTask2.this).onAborted();
                } catch (Throwable e) {
                    throw Exceptions.propagate(e);
                } finally {
                    getEventSink(DownloadTask2.this).onStarted();
                }
            }

            @Override
            public void onFailure(@NonNull Throwable t) {
                //ignore failure case
            }
        });
        taskBuilder.setOnPartStart(future);

        return taskBuilder.build();
    }

    public static TaskEventSink getEventSink(DownloadTask2 x) {
        return x.eventSink;
    }

    private List<ProgressListener> getListeners() {
        synchronized (this) {
            return new ArrayList<>(listeners);
        }
    }

    private void notifyProgress(double progress) {
        // Once the task's future is cancelled or done, listeners get no more updates.
        if (getFuture().isCancelled() || getFuture().isDone()) {
            return;
        }

        for (ProgressListener listener : getListeners()) {
            listener.onProgress(progress);
        }
    }

    @Override
    public File compute() {
        try {
            throwIfAborted();

            // A null future marks the first run; otherwise this run follows a pause.
            if (downloadFuture == null) {
                downloadFuture = manager.start2();
                // Parts are deleted only when cleanParts is set and only on success; the
                // constructor creates the PartCleaner in exactly that case.
                if (cleanParts) {
                    FutureCallbacks.addCallbackOn(downloadFuture, new DefaultFutureCallback<MultiPartTaskManager.DownloadResult>() {
                        @Override
                        public void onSuccess(MultiPartTaskManager.DownloadResult result) {
                            Log.debug("network.DownloadTask", "Download success! Delete all parts for: " + result.uri);
                            getPartCleaner(DownloadTask2.this).deleteParts(result.uri.toString());
                        }
                    }, CallingThread.ANY);
                }
            } else {
                TaskRegistry.resume(pausedRunnables);
            }

            // If the manager already reports 1.0, the loop is skipped and get() below waits for
            // the result.
            progress = manager.getProgress();
            // Exact comparison works because pollProgress returns the literal 1.0 once the
            // download future completes.
            while (progress != 1.0) {
                progress = pollProgress();
                notifyProgress(progress);

                throwIfAborted();
            }

            MultiPartTaskManager.DownloadResult result = downloadFuture.get();
            eventSink.onResult(result);
            File downloaded = result.file;
            eventSink.onCompleted();
            return downloaded;
        } catch (AbortByPausedException e) {
            eventSink.onAborted();

            pausedRunnables = TaskRegistry.pause(getFuture());
            throw Exceptions.propagate(e);
        } catch (AbortByDoneException e) {
            eventSink.onAborted();

            if (downloadFuture != null) {
                downloadFuture.cancel(true);
            }
            throw Exceptions.propagate(e);
        } catch (Throwable e) {
            if (e.getCause() instanceof MultiPartTaskManager.DownloadErrorException) {
                MultiPartTaskManager.DownloadErrorException errorException = (MultiPartTaskManager.DownloadErrorException) e.getCause();
                eventSink.onResult(errorException.result);
            }

            eventSink.onFailed(e);

            throw Exceptions.propagate(e);
        }
    }

    public static PartCleaner getPartCleaner(DownloadTask2 x) {
        return x.partCleaner;
    }

    public @FloatRange
    double getProgress() {
        return progress;
    }

    /**
     * Waits at most 100 ms. Completion gives 1.0, a timeout gives the manager's current progress,
     * and a failed download rethrows into compute()'s generic failure branch.
     */
    private @FloatRange
    double pollProgress() {
        try {
            downloadFuture.get(100, TimeUnit.MILLISECONDS);
            return 1.0;
        } catch (TimeoutException te) {
            return manager.getProgress();
        } catch (Throwable e) {
            throw Exceptions.propagate(e);
        }
    }

    /**
     * The manager is built before eventSink is set, so onCreated fires only after createManager
     * succeeds; the callback inside createManager reads eventSink later, at part start.
     */
    DownloadTask2(DownloadTaskBuilder builder) {
        super(DownloadTaskBuilder.getPriority(builder));
        file = DownloadTaskBuilder.getFile(builder);
        key = DownloadTaskBuilder.getKey(builder);
        manager = createManager(builder);
        eventSink = DownloadTaskBuilder.getReporter(builder);
        eventSink.onCreated();
        cleanParts = DownloadTaskBuilder.isCleanParts(builder);
        if (cleanParts) {
            partCleaner = PartCleaner.getInstance();
        }
    }

    /**
     * Subclasses must supply equals, since keys identify a download.
     */
    public static abstract class DownloadTaskKey {
        @Override
        public abstract boolean equals(Object obj);
    }

    /**
     * Uri and file are required; the defaults are DownloadKey.NULL_KEY, TaskEventSink.NONE, NORMAL
     * priority, zero threads, and Integer.MAX_VALUE as an unset maxParallel.
     */
    public static final class DownloadTaskBuilder {
        private final
        @NonNull
        File file;
        private final URI uri;
        private boolean cleanParts;
        private int threads;
        private
        @Nullable
        DownloadTaskKey key;
        private int maxParallel = Integer.MAX_VALUE;
        private TaskEventSink reporter;
        private boolean keepParts;

        private @NonNull
        NetworkTaskManager.TaskPriority priority = NetworkTaskManager.TaskPriority.NORMAL;

        public DownloadTaskBuilder(@NonNull URI uri,
                                   @NonNull File file) {
            this.key = DownloadKey.NULL_KEY;
            this.reporter = TaskEventSink.NONE;
            this.uri = Preconditions2.checkNotNull(uri, "uri can't be null");
            this.file = Preconditions2.checkNotNull(file, "file can't be null");
        }

        public DownloadTask2 build() {
            return new DownloadTask2(this);
        }

        public DownloadTaskBuilder setCleanParts(boolean cleanParts) {
            this.cleanParts = cleanParts;
            return this;
        }

        public DownloadTaskBuilder setThreads(int threads) {
            this.threads = threads;
            return this;
        }

        public DownloadTaskBuilder setKey(@NonNull DownloadTaskKey key) {
            this.key = Preconditions2.checkNotNull(key, "key can't be null");
            return this;
        }

        public DownloadTaskBuilder setReporter(TaskEventSink reporter) {
            this.reporter = reporter;
            return this;
        }

        public DownloadTaskBuilder setPriority(@NonNull NetworkTaskManager.TaskPriority priority) {
            this.priority = Preconditions2.checkNotNull(priority, "priority can't be null");
            return this;
        }

        public DownloadTaskBuilder setMaxParallel(int maxParallel) {
            this.maxParallel = maxParallel;
            return this;
        }

        private static boolean isKeepParts(DownloadTaskBuilder builder) {
            return builder.keepParts;
        }

        public DownloadTaskBuilder setKeepParts(boolean keepParts) {
            this.keepParts = keepParts;
            return this;
        }

        private static File getFile(DownloadTaskBuilder x) {
            return x.file;
        }

        private static NetworkTaskManager.TaskPriority getPriority(DownloadTaskBuilder x) {
            return x.priority;
        }

        private static DownloadTaskKey getKey(DownloadTaskBuilder x) {
            return x.key;
        }

        private static boolean isCleanParts(DownloadTaskBuilder x) {
            return x.cleanParts;
        }

        private static int getMaxParallel(DownloadTaskBuilder x) {
            return x.maxParallel;
        }

        private static int getThreads(DownloadTaskBuilder x) {
            return x.threads;
        }

        private static URI getUri(DownloadTaskBuilder x) {
            return x.uri;
        }

        private static TaskEventSink getReporter(DownloadTaskBuilder x) {
            return x.reporter;
        }
    }
}
