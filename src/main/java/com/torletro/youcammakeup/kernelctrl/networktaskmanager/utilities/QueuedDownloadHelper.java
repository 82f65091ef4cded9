/*
 * Runs queued downloads one at a time, tagging each entry with the panel name of the category
 * active when it was built. A builder's start() registers a placeholder QueuedDownloadTask in
 * inFlightTasks under the item's guid and, unless an uncancelled placeholder already exists,
 * appends the builder to pendingQueue. drainQueue looks only at the queue head: it drops heads
 * marked finished and starts the real download for a head that has not started, publishing the
 * real task into its placeholder. Completion or error removes the placeholder and pops the head,
 * so the next entry starts. deferQueuedTasks parks unstarted entries in deferredByCategory by
 * panel name, and switchCategory puts one panel's parked entries back. All state is static and
 * shared, and most methods that change it synchronize on lock.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.effect.EffectPackMetadata;

import background.BackgroundMetadata;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.makeup.MakeupItemMetadata;

import com.google.common.base.Optional;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.network.DownloadKey;
import com.pf.common.network.DownloadTask;
import com.pf.common.network.DownloadTask2;
import com.pf.common.network.DownloadUnitHolder;
import com.pf.common.network.DownloadUnits;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.network.TypedPair;
import com.pf.common.utility.Log;
import com.pf.ymk.model.YMKPrimitiveData;

import io.reactivex.subjects.SingleSubject;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;

import tasks.ProgressListener;
import tasks.TaskEventSink;

import network.NetworkTaskProvider;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleSource;

public final class QueuedDownloadHelper {
    /**
     * Lower-cased by setSourceSuffix and appended to the looks panel names, so it changes which
     * deferred bucket those panels use.
     */
    public static String sourceSuffix;
    /**
     * FIFO of entries; only the head is started, and it stays the head until its download
     * completes or fails or it is marked finished.
     */
    public static ConcurrentLinkedQueue<QueuedDownload> pendingQueue = new ConcurrentLinkedQueue<>();
    /**
     * Entries parked by deferQueuedTasks, keyed by the panel name each entry was built under (its
     * queueKey).
     */
    public static ConcurrentMap<String, List<QueuedDownload>> deferredByCategory = new ConcurrentHashMap<>();
    /**
     * Placeholders keyed by item guid; start() puts an entry here, and a completed or failed real
     * download removes it.
     */
    public static ConcurrentMap<String, QueuedDownloadTask> inFlightTasks = new ConcurrentHashMap<>();
    public static QueueSourceCategory sourceCategory = QueueSourceCategory.NONE;
    /**
     * Holds the subscriptions to real downloads made in startDownload.
     */
    public static io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    /**
     * Monitor shared by the queue methods, the builders' start() and the placeholder's cancel().
     */
    public static final Object lock = new Object();

    public static void submit(QueuedDownload task) {
        synchronized (lock) {
            pendingQueue.offer(task);
            // Draining right after adding means an entry added to an empty queue starts at once,
            // while one behind a running head waits.
            drainQueue();
        }
    }

    public static void drainQueue() {
        synchronized (lock) {
            // Only the head is examined; entries behind it wait even when idle.
            QueuedDownload next = pendingQueue.peek();
            // A finished head was cancelled through its placeholder; it is dropped and the check
            // repeats on the new head, one recursion per finished entry in a row.
            if (next != null && QueuedDownload.checkFinished(next)) {
                pendingQueue.poll();
                drainQueue();
            } else if (next != null && !next.hasActiveDownload()) {
                startDownload(next);
            }
        }
    }

    public static void onDownloadComplete(String key, TypedPair.FilePair results) throws Exception {
        synchronized (lock) {
            // Removes the placeholder, then pops the head, the entry whose download just ended,
            // and lets drainQueue start the next one.
            inFlightTasks.remove(key);
            pendingQueue.poll();
            drainQueue();
        }
    }

    public static void onDownloadError(String key, Throwable throwable) throws Exception {
        // An error is handled like a completion: it is logged at debug level, then the queue moves
        // on.
        synchronized (lock) {
            Log.debugThrowable("QueueDownloadHelper", "Queued item download error", throwable);
            inFlightTasks.remove(key);
            pendingQueue.poll();
            drainQueue();
        }
    }

    public static void switchCategory(QueueSourceCategory category) {
        setSourceCategory(category);
        // For the looks categories the panel name includes the source suffix, so entries parked
        // under "live_looks_x" return only while that same suffix is set.
        String categoryTag = QueueSourceCategory.panelNameOf(category);
        for (Map.Entry<String, List<QueuedDownload>> entry : deferredByCategory.entrySet()) {
            if (TextUtils.equals(entry.getKey(), categoryTag)) {
                // Parked entries go to the tail, behind anything already queued; the bucket is
                // emptied but stays in the map.
                pendingQueue.addAll(entry.getValue());
                entry.getValue().clear();
                break;
            }
        }
        drainQueue();
    }

    public static void deferQueuedTasks() {
        synchronized (lock) {
            // Clearing the category first means builders created from now on take NONE's empty
            // panel name.
            setSourceCategory(QueueSourceCategory.NONE);
            for (QueuedDownload task : pendingQueue) {
                // An entry whose real download has started stays in the queue so its completion
                // can still pop it.
                if (task.hasActiveDownload()) {
                    continue;
                }
                // Bucketed by the panel name captured when the entry was built, not by the current
                // category.
                String key = QueuedDownload.keyOf(task);
                if (!deferredByCategory.containsKey(key)) {
                    deferredByCategory.put(key, new ArrayList<>());
                }
                List<QueuedDownload> resumeQueue = deferredByCategory.get(key);
                Objects.requireNonNull(resumeQueue).add(task);
                // Removing while iterating is allowed here: ConcurrentLinkedQueue's iterator is
                // weakly consistent and does not throw ConcurrentModificationException.
                pendingQueue.remove(task);
            }
        }
    }

    // Starts the real download behind a queued entry and hands it to its placeholder task.
    public static void startDownload(@NonNull QueuedDownload task) {
        synchronized (lock) {
            String key = task.getKey();
            QueuedDownloadTask queuedDownloadTask = inFlightTasks.get(key);
            // Nothing happens when no placeholder is registered under the entry's guid.
            if (queuedDownloadTask != null) {
                DownloadTask downloadTask;
                // Makeup entries start through their DownloadOptions; every other entry is cast to
                // NetworkDownloadBuilder, which covers RequestDownloadBuilder, and built on the
                // shared task manager.
                if (task instanceof MakeupDownloadBuilder) {
                    downloadTask = MakeupDownloadBuilder.getBuilder((MakeupDownloadBuilder) task).startTask();
                } else {
                    downloadTask = ((NetworkDownloadBuilder) task).downloadBuilder.build(NetworkTaskProvider.getTaskManager());
                }
                // Publishing completes the placeholder's subject, whose constructor subscription
                // stores the task as its result synchronously, so hasActiveDownload turns true and
                // drainQueue will not start this entry again.
                QueuedDownloadTask.forwardResult(queuedDownloadTask, downloadTask);
                // Results arrive on the io scheduler, and both callbacks take lock themselves
                // before touching the queue.
                io.reactivex.disposables.Disposable disposable = downloadTask
                        .observeDefault()
                        .observeOn(io.reactivex.schedulers.Schedulers.io())
                        .subscribe(results -> onDownloadComplete(key, results),
                                exception -> onDownloadError(key, exception)
                        );
                disposables.add(disposable);
            }
        }
    }

    public static String getSourceSuffix() {
        return sourceSuffix;
    }

    /**
     * suffix must not be null; because it is lower-cased, "ABC" and "abc" give the same panel
     * name.
     */
    public static void setSourceSuffix(String suffix) {
        sourceSuffix = suffix.toLowerCase();
    }

    public static ConcurrentLinkedQueue getQueue() {
        return pendingQueue;
    }

    public static QueueSourceCategory getCurrentCategory() {
        return QueuedDownloadHelper.getSourceCategory();
    }

    public static ConcurrentMap getInFlightTasks() {
        return inFlightTasks;
    }

    public static void enqueue(QueuedDownload task) {
        submit(task);
    }

    public static void setQueueSource(QueueSourceCategory category) {
        switchCategory(category);
    }

    public static void resetQueueSource() {
        deferQueuedTasks();
    }

    public static QueueSourceCategory getSourceCategory() {
        return QueuedDownloadHelper.sourceCategory;
    }

    public static void setSourceCategory(QueueSourceCategory sourceCategory) {
        QueuedDownloadHelper.sourceCategory = sourceCategory;
    }

    public enum QueueSourceCategory {
        NONE(""),
        LIVE_LOOKS("live_looks"),
        LIVE_EFFECTS("live_effects"),
        LIVE_HAIR("live_hair"),
        LIVE_MAKEUP("live_makeup"),
        LIVE_LIP_COLOR("live_lip_color"),
        LIVE_RETOUCH("live_retouch"),
        LIVE_NFT("live_nft"),
        EDIT_LOOKS("edit_looks"),
        EDIT_EFFECTS("edit_effects"),
        EDIT_LIP_ART("edit_lip_art"),
        EDIT_HAT("edit_hat"),
        EDIT_BACKGROUND("edit_background"),
        EDIT_HAIR_COLOR("edit_hair_color"),
        EDIT_HAIR_STYLE("edit_hair_style");

        private final String panel;

        QueueSourceCategory(String panelName) {
            this.panel = panelName;
        }

        public static String panelNameOf(QueueSourceCategory category) {
            return category.getPanelName();
        }

        public final String getPanelName() {
            // Only the two looks categories carry the suffix: with suffix "abc", LIVE_LOOKS gives
            // "live_looks_abc", and with no suffix it stays "live_looks"; every other category,
            // NONE included, returns its fixed name, "" for NONE.
            if (this == QueueSourceCategory.LIVE_LOOKS || this == QueueSourceCategory.EDIT_LOOKS) {
                return TextUtils.isEmpty(getSourceSuffix())
                        ? panel
                        : panel + "_" + getSourceSuffix();
            }
            return panel;
        }
    }

    public abstract static class QueuedDownload {
        /**
         * When true, start() also registers the placeholder in DownloadUnitHolder under
         * downloadKey.
         */
        public boolean registerWithUnitHolder;
        /**
         * Set by the placeholder's cancel() through finish(); drainQueue then drops the entry once
         * it reaches the head.
         */
        public boolean finished;
        /**
         * Panel name captured at build time by withSourceCategory; it decides which bucket
         * deferQueuedTasks parks the entry in.
         */
        public String queueKey;
        /**
         * Stays NULL_KEY unless withKey is called; start() uses it as the DownloadUnitHolder key.
         */
        public DownloadTask2.DownloadTaskKey downloadKey = DownloadKey.NULL_KEY;

        public static boolean checkFinished(QueuedDownload download) {
            return download.isFinished();
        }

        public static void finish(QueuedDownload download) {
            download.markFinished();
        }

        public static String keyOf(QueuedDownload download) {
            return download.getQueueKey();
        }

        public final String getQueueKey() {
            return queueKey;
        }

        /**
         * Item guid, the same value used as the inFlightTasks key and the placeholder's key; empty
         * when no request or metadata is set.
         */
        public abstract String getKey();

        /**
         * True once the placeholder under this entry's guid holds a real task, that is, once
         * startDownload has run for it.
         */
        public abstract boolean hasActiveDownload();

        public final boolean isFinished() {
            return finished;
        }

        public final void markFinished() {
            finished = true;
        }
    }

    // Placeholder task handed out while the real download waits in the queue.
    public static class QueuedDownloadTask implements
            DownloadTask, DownloadMakeupHelper.PostDownloadTask
    {
        /**
         * This subscription copies the real task into result as soon as it is published, so
         * getProgress, cancel and runPostDownload can reach it without waiting; a cancellation
         * error is only logged.
         */
        @SuppressLint("CheckResult")
        public QueuedDownloadTask(String key) {
            this.key = key;
            resultSubject.subscribe(item -> storeResult(this, Optional.of(item)),
                    exception -> logError(exception)
            );
        }

        @Override
        public Single<TypedPair.FilePair> observe(@Nullable io.reactivex.functions.Consumer<TypedPair.ProgressPair> listener) {
            // Each observe variant defers through flatMap on the subject: a subscriber made before
            // the real task exists waits, and a later one is served at once because a
            // SingleSubject replays its outcome; a cancelled placeholder yields
            // CancellationException.
            return resultSubject.flatMap(downloadTask -> openStream(listener, downloadTask));
        }

        @Override
        public void runPostDownload() {
            // Does nothing until a real task exists; the cast throws ClassCastException for a task
            // that is not a DownloadMakeupHelper.MakeupDownloadTask.
            if (result.isPresent()) {
                ((DownloadMakeupHelper.MakeupDownloadTask) result.get()).persistResult();
            }
        }

        @Override
        public Single<TypedPair.FilePair>  observeDefault() {
            return resultSubject.flatMap(downloadTask -> downloadTask.observeDefault());
        }

        @Override
        public boolean cancel() {
            // Stays true unless the real task's own cancel reports false; when no queued entry
            // matches the key, nothing changes and true is returned.
            boolean completed = true;
            synchronized (QueuedDownloadHelper.lock) {
                for (QueuedDownload item : (ConcurrentLinkedQueue<QueuedDownload>) QueuedDownloadHelper.getQueue()) {
                    if (TextUtils.equals(item.getKey(), key)) {
                        // A started download is cancelled directly; an unstarted one fails its
                        // subject once with CancellationException, which reaches every observer
                        // and lets a later start() replace this placeholder.
                        if (result.isPresent()) {
                            completed = result.get().cancel();
                        } else if (!resultSubject.hasThrowable()) {
                            resultSubject.onError(new CancellationException());
                        }
                        // Marking the entry finished makes drainQueue drop it at the head instead
                        // of starting it.
                        QueuedDownload.finish(item);
                    }
                }
            }
            return completed;
        }

        @Override
        public double getProgress() {
            // Progress reads 0 until the real task exists.
            if (result.isPresent()) {
                return result.get().getProgress();
            }
            return 0;
        }

        @Override
        @SuppressLint("CheckResult")
        public ListenableFuture<TypedPair.FilePair> enqueue(@Nullable ProgressListener listener) {
            // The returned future follows the real task's own enqueue future once it is published,
            // or fails with the subject's error, such as CancellationException.
            SettableFuture<TypedPair.FilePair> taskFuture = SettableFuture.create();
            resultSubject.subscribe(
                    (DownloadTask downloadTask) -> {
                        bindFuture(taskFuture, listener, downloadTask);
                    },
                    taskFuture::setException
            );
            return taskFuture;
        }

        @Override
        public Single<TypedPair.FilePair> observeOn(@Nullable io.reactivex.functions.Consumer<TypedPair.ProgressPair> listener, @Nullable Scheduler scheduler) {
            return resultSubject.flatMap(downloadTask -> openStreamWithListener(listener, scheduler, downloadTask));
        }

        @Nullable
        public DownloadTask getResultOrNull() {
            if (result.isPresent()) {
                return result.get();
            }
            return null;
        }

        public final SingleSubject<DownloadTask> resultSubject = SingleSubject.create();
        /**
         * Absent until the constructor's subscription stores the published real task.
         */
        public Optional<DownloadTask> result = Optional.absent();
        /**
         * Item guid this placeholder stands for; cancel() matches queue entries by it.
         */
        public final String key;

        public static void logError(Throwable throwable) throws Exception {
            Log.debugThrowable("QueueDownloadHelper", "downloadHandleSubject error ", throwable);
        }

        public static void bindFuture(final SettableFuture<TypedPair.FilePair> future, final ProgressListener progressListener, final DownloadTask downloadTask) throws Exception {
            ListenableFuture<TypedPair.FilePair> pairListenableFuture = downloadTask.enqueue(progressListener);
            // setFuture makes the outer future complete or fail together with the real task's
            // future.
            future.setFuture(pairListenableFuture);
        }

        public static SingleSource<TypedPair.FilePair> openStream(final io.reactivex.functions.Consumer<TypedPair.ProgressPair> listener, final DownloadTask downloadTask) throws Exception {
            return downloadTask.observe(listener);
        }

        public static SingleSource<TypedPair.FilePair> openStreamWithListener(final io.reactivex.functions.Consumer<TypedPair.ProgressPair> listener, final Scheduler scheduler, final DownloadTask downloadTask) throws Exception {
            return downloadTask.observeOn(listener, scheduler);
        }

        public final boolean hasResult() {
            return result.isPresent();
        }

        public static boolean isResultPresent(QueuedDownloadTask instance) {
            return instance.hasResult();
        }

        public final void publishResult(DownloadTask downloadTask) {
            // A SingleSubject keeps only its first terminal event, so a second publish, or one
            // after cancellation, is ignored.
            resultSubject.onSuccess(downloadTask);
        }

        public static Optional<DownloadTask> storeResult(QueuedDownloadTask instance, Optional<DownloadTask> result) {
            instance.result = result;
            return result;
        }

        public static void forwardResult(QueuedDownloadTask instance, DownloadTask downloadTask) {
            instance.publishResult(downloadTask);
        }
    }

    public static class NetworkDownloadBuilder extends QueuedDownload {
        public DownloadUnits.DownloadUnitBuilder downloadBuilder;
        public boolean cacheOnly;
        public EffectPackMetadata request;

        public NetworkDownloadBuilder() {
        }

        @Override
        public boolean hasActiveDownload() {
            // Requires request to be set; the placeholder is looked up by request.guid.
            QueuedDownloadTask task = (QueuedDownloadTask) getInFlightTasks().get(request.guid);
            return task != null && QueuedDownloadTask.isResultPresent(task);
        }

        public static NetworkDownloadBuilder create(@NonNull EffectPackMetadata request) {
            // withSourceCategory runs before withRequest, and both come before any other with...
            // call.
            return new NetworkDownloadBuilder()
                    .withSourceCategory()
                    .withRequest(request);
        }

        @Override
        public String getKey() {
            return request != null ? request.guid : "";
        }

        public NetworkDownloadBuilder withKey(@NonNull DownloadTask2.DownloadTaskKey key) {
            // Kept for DownloadUnitHolder registration and also passed to the unit builder; a null
            // key fails at once with NullPointerException.
            this.downloadKey = com.google.common.base.Preconditions.checkNotNull(key, "key can't be null");
            downloadBuilder.setKey(key);
            return this;
        }

        public NetworkDownloadBuilder withFile(@NonNull File file) {
            downloadBuilder.setFile(file);
            return this;
        }

        public NetworkDownloadBuilder withMaxConnections(int numParallel) {
            downloadBuilder.setThreads(numParallel);
            return this;
        }

        /**
         * When true, start() builds and returns the real task directly, bypassing the queue and
         * the placeholder.
         */
        public NetworkDownloadBuilder setCacheOnly(boolean cacheOnly) {
            this.cacheOnly = cacheOnly;
            return this;
        }

        public NetworkDownloadBuilder withSourceCategory() {
            // Captures the current category's panel name, so it must run while the intended
            // panel's category is set.
            this.queueKey = QueueSourceCategory.panelNameOf(getCurrentCategory());
            return this;
        }

        public NetworkDownloadBuilder withRequest(@NonNull EffectPackMetadata effect) {
            this.request = effect;
            // A fresh unit builder replaces the old one, so settings made before this call are
            // lost, and the other with... setters throw NullPointerException if called before it.
            this.downloadBuilder = new DownloadUnits.DownloadUnitBuilder();
            return this;
        }

        public NetworkDownloadBuilder withListener(TaskEventSink scheduler) {
            downloadBuilder.setReporter(scheduler);
            return this;
        }

        public NetworkDownloadBuilder withPriority(@NonNull NetworkTaskManager.TaskPriority priority) {
            downloadBuilder.setPriority(priority);
            return this;
        }

        public NetworkDownloadBuilder withRetryLimit(int parallel) {
            downloadBuilder.setMaxParallel(parallel);
            return this;
        }

        public NetworkDownloadBuilder withUri(@NonNull URI uri) {
            downloadBuilder.setUri(uri);
            return this;
        }

        public DownloadTask start() {
            if (this.cacheOnly) {
                return downloadBuilder.build(NetworkTaskProvider.getTaskManager());
            }
            synchronized (QueuedDownloadHelper.lock) {
                // A placeholder for the same item that was not cancelled is shared instead of
                // queuing the item a second time.
                QueuedDownloadTask existing = (QueuedDownloadTask) getInFlightTasks().get(request.guid);
                boolean shared = existing != null && !existing.resultSubject.hasThrowable();
                // A placeholder whose subject has failed, for example one cancelled before
                // starting, is replaced by a new one, which then takes over the guid's entry.
                QueuedDownloadTask instance = shared ? existing : new QueuedDownloadTask(getKey());
                getInFlightTasks().put(request.guid, instance);
                // Registration happens on every start(), including when an existing placeholder is
                // shared.
                if (registerWithUnitHolder) {
                    DownloadUnitHolder.INSTANCE.put(downloadKey, instance);
                }
                if (!shared) {
                    QueuedDownloadHelper.enqueue(this);
                }
                // The caller gets the placeholder, never the real task; results reach it once the
                // entry is started.
                return instance;
            }
        }
    }

    /**
     * Variant for background items: the request is kept in backgroundRequest while the inherited
     * request field stays null, so key lookup, hasActiveDownload and start read backgroundRequest
     * instead.
     */
    public static final class RequestDownloadBuilder extends NetworkDownloadBuilder {
        public RequestDownloadBuilder() {
        }

        public static RequestDownloadBuilder create(@NonNull BackgroundMetadata request) {
            // Uses this class's withSourceCategory override and withRequest overload, so the chain
            // stays typed as RequestDownloadBuilder.
            return new RequestDownloadBuilder()
                    .withSourceCategory()
                    .withRequest(request);
        }

        @Override
        public boolean hasActiveDownload() {
            QueuedDownloadTask task = (QueuedDownloadTask) getInFlightTasks().get(backgroundRequest.guid);
            return task != null && QueuedDownloadTask.isResultPresent(task);
        }

        @Override
        public String getKey() {
            return backgroundRequest != null ? backgroundRequest.guid : "";
        }

        @Override
        public RequestDownloadBuilder withSourceCategory() {
            this.queueKey = QueueSourceCategory.panelNameOf(getCurrentCategory());
            return this;
        }

        public BackgroundMetadata backgroundRequest;

        public RequestDownloadBuilder withRequest(@NonNull BackgroundMetadata request) {
            this.backgroundRequest = request;
            this.downloadBuilder = new DownloadUnits.DownloadUnitBuilder();
            return this;
        }

        @Override
        public DownloadTask start() {
            // cacheOnly still bypasses the queue, as in the parent class.
            if (this.cacheOnly) {
                return downloadBuilder.build(NetworkTaskProvider.getTaskManager());
            }
            synchronized (QueuedDownloadHelper.lock) {
                // A placeholder for the same item that was not cancelled is shared instead of
                // queuing the item a second time.
                QueuedDownloadTask existing = (QueuedDownloadTask) getInFlightTasks().get(backgroundRequest.guid);
                boolean shared = existing != null && !existing.resultSubject.hasThrowable();
                QueuedDownloadTask instance = shared ? existing : new QueuedDownloadTask(getKey());
                getInFlightTasks().put(backgroundRequest.guid, instance);
                if (registerWithUnitHolder) {
                    DownloadUnitHolder.INSTANCE.put(downloadKey, instance);
                }
                if (!shared) {
                    QueuedDownloadHelper.enqueue(this);
                }
                return instance;
            }
        }

    }

    /**
     * Queued entry for makeup items; it has no cache-only path, so start() queues it unless a live
     * placeholder exists, and startDownload starts it through its DownloadOptions.
     */
    public static final class MakeupDownloadBuilder extends QueuedDownload {
        public DownloadMakeupHelper.DownloadOptions downloadBuilder;
        public MakeupItemMetadata metadata;

        public MakeupDownloadBuilder() {
        }

        @Override
        public boolean hasActiveDownload() {
            QueuedDownloadTask task = (QueuedDownloadTask) getInFlightTasks().get(metadata.getGuid());
            return task != null && QueuedDownloadTask.isResultPresent(task);
        }

        public static MakeupDownloadBuilder create(@NonNull MakeupItemMetadata metadata) {
            // The version is cast to int, and the output folder is the shared download item folder
            // for the metadata, not a task folder.
            return new MakeupDownloadBuilder()
                    .withSourceCategory()
                    .withMetadata(metadata)
                    .withLimit((int)metadata.getVersion())
                    .withOutputFile(new File(DownloadFolderHelper.getItemFolder(metadata)));
        }

        @Override
        public String getKey() {
            return metadata != null ? metadata.getGuid() : "";
        }

        public MakeupDownloadBuilder withKey(@NonNull DownloadTask2.DownloadTaskKey key) {
            // downloadBuilder must already exist here, so withMetadata has to run first.
            Objects.requireNonNull(key, "key can't be null");
            this.downloadKey = key;
            downloadBuilder.setKey(key);
            return this;
        }

        public MakeupDownloadBuilder withMetadata(@NonNull MakeupItemMetadata metadata) {
            this.metadata = metadata;
            // Replaces downloadBuilder, so options set before this call are discarded; a null
            // metadata fails with NullPointerException.
            this.downloadBuilder = new DownloadMakeupHelper.DownloadOptions()
                    .setMetadata(Objects.requireNonNull(metadata, "metadata can't be null"));
            return this;
        }

        public MakeupDownloadBuilder withSourceCategory() {
            this.queueKey = QueueSourceCategory.panelNameOf(getCurrentCategory());
            return this;
        }

        public MakeupDownloadBuilder withFlag(boolean flag) {
            downloadBuilder.setAutoSave(flag);
            return this;
        }

        public MakeupDownloadBuilder withSize(long size) {
            downloadBuilder.setTimestamp(size);
            return this;
        }

        public MakeupDownloadBuilder withFlagValue(boolean flag) {
            downloadBuilder.setOverwrite(flag);
            return this;
        }

        public MakeupDownloadBuilder withOutputFile(@NonNull File file) {
            downloadBuilder.setTargetDir(Objects.requireNonNull(file));
            return this;
        }

        public MakeupDownloadBuilder withTag(String tag) {
            downloadBuilder.setName(tag);
            return this;
        }

        public MakeupDownloadBuilder withListener(TaskEventSink scheduler) {
            downloadBuilder.setScheduler(scheduler);
            return this;
        }

        public MakeupDownloadBuilder withPriority(@NonNull NetworkTaskManager.TaskPriority priority) {
            downloadBuilder.setPriority(Objects.requireNonNull(priority, "priority can't be null"));
            return this;
        }

        public MakeupDownloadBuilder withSourceType(@NonNull YMKPrimitiveData.SourceType sourceType) {
            downloadBuilder.setSourceType(sourceType);
            return this;
        }

        public MakeupDownloadBuilder withUnitRegistration() {
            // With this set, start() registers the placeholder under downloadKey, which stays
            // NULL_KEY unless withKey is called.
            this.registerWithUnitHolder = true;
            return this;
        }

        public MakeupDownloadBuilder withLimit(int limit) {
            downloadBuilder.setVersion(limit);
            return this;
        }

        public MakeupDownloadBuilder withFlagEnabled(boolean flag) {
            downloadBuilder.setForceUpdate(flag);
            return this;
        }

        public DownloadTask start() {
            synchronized (QueuedDownloadHelper.lock) {
                // A placeholder for the same item that was not cancelled is shared instead of
                // queuing the item a second time.
                QueuedDownloadTask existing = (QueuedDownloadTask) getInFlightTasks().get(metadata.getGuid());
                boolean shared = existing != null && !existing.resultSubject.hasThrowable();
                QueuedDownloadTask instance = shared ? existing : new QueuedDownloadTask(getKey());
                getInFlightTasks().put(metadata.getGuid(), instance);
                if (registerWithUnitHolder) {
                    DownloadUnitHolder.INSTANCE.put(downloadKey, instance);
                }

                if (!shared) {
                    QueuedDownloadHelper.enqueue(this);
                }
                return instance;
            }
        }

        /**
         * Lets startDownload reach the options whose startTask() begins the real download.
         */
        public static DownloadMakeupHelper.DownloadOptions getBuilder(MakeupDownloadBuilder instance) {
            return instance.downloadBuilder;
        }
    }
}
