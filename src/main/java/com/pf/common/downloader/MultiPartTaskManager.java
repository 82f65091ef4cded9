/*
 * Downloads one URI into one file as several part tasks run on a shared TaskThreadPool. start2
 * either splits a known length at once (startMultiPart) or starts a first part while a HEAD
 * request learns the length and LengthToTasks adds the rest (startAfterRetrieveLength). The lists
 * tasks and downloadTasks are shared with worker threads and locked on the executor's queue.
 * Known-length downloads go through awaitAll, which resubmits failed parts through RetryCallable;
 * the other path uses waitForTasks, which fails on the first failed part. Both end in
 * ResultCallable, which builds the DownloadResult.
 */
package com.pf.common.downloader;

import androidx.annotation.FloatRange;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import checks.Preconditions2;

import app.futures.FutureCallbacks;

import app.threading.PfThreadPoolExecutor;
import app.threading.ThreadFactories;

import app.util.CollectionUtils;

import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.SettableFuture;
import com.google.common.util.concurrent.Uninterruptibles;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.utility.Log;

import download.queue.TaskBuilder;
import download.queue.TaskThreadPool;
import download.queue.TimeoutConfig;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * To download target file in multiple parts
 */

public final class MultiPartTaskManager {

    static final String TAG = "MultiPartTaskManager";

    /**
     * Runs the content-length requests from retrieveLength and is shared by every manager
     * instance.
     */
    public static final Executor lengthExecutor = createLengthExecutor();


    /**
     * Runs RetryCallable for all managers; each call only submits tasks and registers a callback,
     * so it returns quickly.
     */
    public static final ExecutorService attemptExecutor = createAttemptExecutor();

    /*
     * Submits the tasks; when they finish, failed parts are retried or the result future is completed
     */
    public final class RetryCallable implements Callable<Void> {
        /**
         * Part tasks of one round; the order must match the result list, because a null result at
         * index i is matched to tasks.get(i).
         */
        public final List<Task> tasks;
        /**
         * Completed once for the whole download: with the first result's file when all parts
         * succeed, or with the first terminal failure.
         */
        public final SettableFuture<File> me;
        /**
         * True only for the first submission, so the queue key is rebound once and not on each
         * retry round.
         */
        public final boolean retry;

        public RetryCallable(List<Task> tasks, SettableFuture<File> me, boolean retry) {
            this.tasks = tasks;
            this.me = me;
            this.retry = retry;
        }

        @Override
        public Void call() throws Exception {
            // Built before the tasks are submitted; unlike allAsList, a failed or cancelled part
            // only yields null at its index.
            ListenableFuture<List<File>> tasksResult = Futures.successfulAsList(tasks);
            submitTasks(tasks, retry);
            FutureCallbacks.addCallbackOn(tasksResult, new FutureCallback<List<File>>() {
                @Override
                public void onSuccess(@Nullable List<File> result) {
                    if (me.isCancelled()) {
                        return; // NOSONAR
                    }
                    if (result == null) {
                        me.setException(new NullPointerException("result is null"));
                        return; // NOSONAR
                    }
                    Log.debug(TAG, "Result list size:" + result.size());

                    final List<Task> retryTasks = new ArrayList<>();
                    for (int i = 0; i < result.size(); i++) {
                        // A null entry marks a part that failed or was cancelled; only those parts
                        // go on to the retry handling below.
                        if (result.get(i) != null) {
                            continue;
                        }
                        Task task = tasks.get(i);
                        // Tasks of kind 3 or higher are not resumed: a wifi-disconnect abort from
                        // the delegate is passed on as is, and any other failure ends the whole
                        // download.
                        if (task.getKind() >= 3) {
                            try {
                                // get() on a failed future throws ExecutionException, so the real
                                // error is read from getCause().
                                task.delegate().get();
                            } catch (Throwable th) { // NOSONAR
                                Throwable cause = th.getCause();
                                if (cause instanceof Task.AbortByWifiDisconnectException) {
                                    Log.debug(TAG, "Abort because wifi disconnected!");
                                    me.setException((Task.AbortByWifiDisconnectException) cause);
                                    return; // NOSONAR
                                }
                            }
                            // exceed max retry
                            Log.debug(TAG, "Exceed max retry!");
                            me.setException(new RuntimeException("exceed max retry"));
                            return; // NOSONAR
                        }
                        // The failed task is replaced by a resumed one in both shared lists, so
                        // progress, cancellation and snapshots see the replacement.
                        removeTask(task);
                        removeDownloadTask(task);
                        DownloadTask downloadTask = DownloadTask.resumeFrom(task, taskBuilder);
                        retryTasks.add(downloadTask);
                        addTask(downloadTask);
                        addDownloadTask(downloadTask);
                    }
                    // Checked again because me may be cancelled while the loop ran; nothing is
                    // then set or submitted.
                    if (me.isCancelled()) { // already canceled
                        return; // NOSONAR
                    }
                    // No part needs another try, so the download is complete and me gets the first
                    // entry of the result list.
                    if (CollectionUtils.isEmpty(retryTasks)) {
                        Log.debug(TAG, "All part success:" + String.valueOf(result.get(0)));
                        me.set(result.get(0));
                    } else { // retryTasks
                        // Each retry round may first shrink the pool; the resumed tasks then go
                        // back through RetryCallable with rebind off.
                        reducePoolSize();
                        Log.debug(TAG, "Submit retryTasks:" + retryTasks);
                        attemptExecutor.submit(new RetryCallable(retryTasks, me, false));
                    }
                }

                @Override
                public void onFailure(Throwable thrown) {
                    Log.debug(TAG, "onFailure:" + thrown);
                    me.setException(thrown);
                }
            }, CallingThread.ANY);
            return null;
        }
    }

    public static final class DownloadErrorException extends RuntimeException {

        /**
         * Declared transient, so the result is dropped if the exception is serialized.
         */
        public final transient DownloadResult result;

        public DownloadErrorException(Throwable cause, URI uri, Collection<PartSnapshot> parts) {
            super(TAG, cause);
            // ImmutableList.copyOf copies the snapshots, so the result does not change if the
            // caller's collection does.
            result = DownloadResult.ofFailure(uri, ImmutableList.copyOf(parts));
        }
    }

    /**
     * Record of one part for the DownloadResult: counters copied from the task's TransferStats
     * when built, plus the task's failure.
     */
    public static final class PartSnapshot {
        public final int index;
        public final int partStart;
        public final int bufferSize;
        public final String userAgent;
        public final long bytesDone;
        public final long elapsed;
        public final long startTime;
        public final long endTime;
        public final Throwable error;
        public final List<Integer> startEvents;
        public final List<Integer> endEvents;

        public PartSnapshot(int index, DownloadTask task) {
            this.index = index;
            final DownloadTask.TransferStats stats = task.getStats();
            partStart = stats.attempts;
            startTime = stats.checkMillis;
            endTime = stats.checkMillis;
            elapsed = stats.copyMillis;
            bufferSize = stats.errorCount;
            userAgent = stats.settingHeader;
            bytesDone = stats.copiedBytes;
            startEvents = stats.connectionFailedParts;
            endEvents = stats.readFailedParts;
            Throwable error = null;
            try {
                // Blocks, ignoring interrupts, until the task is done. An ExecutionException is
                // unwrapped to its cause, and any other throwable, such as a cancellation, is kept
                // as is. error stays null when the task succeeded.
                Uninterruptibles.getUninterruptibly(task);
            } catch (ExecutionException e) {
                error = e.getCause();
            } catch (Throwable e) { // NOSONAR
                error = e;
            }
            this.error = error;
        }
    }

    public static class DownloadResult {
        public final File file;
        public final URI uri;
        public final List<PartSnapshot> parts;
        public final boolean success;

        public DownloadResult(URI uri, @Nullable File file, List<PartSnapshot> parts) {
            this.uri = uri;
            this.file = file;
            this.parts = parts;
            // success needs both a file and at least one snapshot, so ofSuccess with an empty
            // parts list still reports failure.
            this.success = file != null && !CollectionUtils.isEmpty(parts);
        }

        public static DownloadResult ofFailure(URI uri, List<PartSnapshot> parts) {
            return new DownloadResult(uri, null, parts);
        }

        public static DownloadResult ofSuccess(URI uri, File file, List<PartSnapshot> parts) {
            return new DownloadResult(uri, file, parts);
        }
    }

    public final TaskThreadPool executor;
    public final URI downloadUri;
    public final File downloadTarget;
    public final boolean allowResume;
    public final boolean allowRange;
    public final int fileLength;
    public final Priority priority;
    public final SettableFuture<Void> completion;
    public final int retryLimit;
    public final Object tag;

    /**
     * Drives submission, progress and cancellation; resumed tasks replace failed ones here during
     * retry rounds.
     */
    public final List<Task> tasks = new ArrayList<>(); // GuardBy::executor.getQueue()
    /**
     * Distinct per instance because it comes from idCounter; it appears only in log lines.
     */
    public final int id;

    /**
     * Set by start2 before any task is built; every part task and every resumed task is created
     * from it.
     */
    public Task.Builder taskBuilder;

    public static final AtomicInteger idCounter = new AtomicInteger();

    // status /////////////////////////////////////////////////////////////////
    static final int STATUS_NEW        = 0;
    static final int STATUS_RUNNING    = 1;

    /**
     * Moves from STATUS_NEW to STATUS_RUNNING once in start2 and is never reset, so a manager
     * starts only once.
     */
    public int status = STATUS_NEW;

    /**
     * Part tasks in part order, index 0 first, with resumed tasks appended; their snapshots go
     * into the DownloadResult.
     */
    public final List<DownloadTask> downloadTasks = new ArrayList<>(); // GuardBy::executor.getQueue()

    /**
     * executor, uri and file must be non-null or the checks throw; the id is taken first, so a
     * failed construction still uses one up.
     */
    public MultiPartTaskManager(final TaskBuilder builder) {
        id          = idCounter.getAndIncrement();
        executor    = Preconditions2.checkNotNull(builder.executor, "executor == null");
        downloadUri = Preconditions2.checkNotNull(builder.uri, "downloadUri == null");
        downloadTarget = Preconditions2.checkNotNull(builder.file, "downloadTarget == null");
        allowResume = builder.ignoreCache;
        allowRange  = builder.ignoreRange;
        fileLength = builder.fileSize;
        tag = builder.tag;
        priority = builder.priority;
        completion = builder.onPartStart;
        retryLimit = builder.partCount;
    }

    /**
     * Average progress of all tasks.
     */
    @FloatRange
    @MainThread
    public double getProgress() {
        // Returning 0 for no tasks avoids a division by zero; otherwise the result is the mean, so
        // three tasks at 0.2, 0.5 and 0.8 give 0.5.
        if (tasks.isEmpty()) {
            return 0;
        }

        double progress = 0;
        // Locked so a retry round cannot swap tasks while the sum is taken.
        synchronized (executor.getQueue()) {
            for (Task task : tasks) {
                progress += task.getProgress();
            }

            return progress / tasks.size();
        }
    }

    @NonNull
    public static ThreadPoolExecutor createLengthExecutor() {
        // We run 1 minute without any task before dispose it
        final ThreadPoolExecutor res = new PfThreadPoolExecutor(4*2, 4*2, 1, TimeUnit.MINUTES,
                new LinkedBlockingQueue<>(),
                ThreadFactories.named("RETRIEVE_LENGTH_EXECUTOR"));
        // With core timeout allowed, even the eight core threads exit after a minute idle; because
        // the queue is unbounded, extra requests wait instead of adding threads.
        res.allowCoreThreadTimeOut(true);
        return res;
    }

    @VisibleForTesting
    public static int computePartCount(int length) {
        // With M = oneMegabyte and H = halfMegabyte, any length below M + H stays one part.
        if (length < TimeoutConfig.oneMegabyte + TimeoutConfig.halfMegabyte) {
            return 1;
        }

        // Each whole M adds a part, and a leftover of at least H adds one more while a smaller
        // leftover adds none: for H <= r < M, 2M + r gives 3, and for r < H it gives 2.
        int count = 0;
        while (length > 0) {
            if (length >= TimeoutConfig.oneMegabyte) {
                length -= TimeoutConfig.oneMegabyte;
                ++count;
            } else if (length >= TimeoutConfig.halfMegabyte) {
                ++count;
                break;
            } else {
                break;
            }
        }
        return count;
    }

    /**
     * Each part calls this from prepare, but a SettableFuture keeps only its first value, so later
     * calls change nothing; a null completion is skipped.
     */
    public final void signalCompletion() {
        final SettableFuture<Void> completion = this.completion;
        if (completion != null) {
            completion.set(null);
        }
    }

    public final void removeDownloadTask(Task task) {
        synchronized (executor.getQueue()) {
            // A task that is not found is only logged, so a repeated removal throws nothing.
            if (!downloadTasks.remove(task)) {
                Log.debug(TAG, "NOT FOUND:" + task);
            }
        }
    }

    public final void removeTask(Task task) {
        synchronized (executor.getQueue()) {
            if (!tasks.remove(task)) {
                Log.debug(TAG, "NOT FOUND:" + task);
            }
        }
    }

    public final ListenableFuture<Integer> retrieveLength() {
        // A positive length from the builder skips the request.
        if (fileLength > 0) {
            Log.debug(TAG, "[#" + id + "] retrieveLength::immediateFuture");
            return Futures.immediateFuture(fileLength);
        }

        // retrieve length first
        final SettableFuture<Integer> result = SettableFuture.create();

        final ListenableFutureTask<Integer> task = ListenableFutureTask
                .create(createLengthCallable(downloadUri, id));
        // The callback turns any failure into 0, so result never fails and a failed lookup takes
        // the zero-length path in LengthToTasks.
        FutureCallbacks.addCallbackOn(task,
                new FutureCallback<Integer>() {
                    @Override
                    public void onSuccess(Integer length) {
                        Log.debug(TAG, "[#" + id + "] retrieveLength::onSuccess");
                        result.set(length);
                    }

                    @Override
                    public void onFailure(@NonNull Throwable thrown) {
                        Log.errorThrowable(TAG, "[#" + id + "] retrieveLength::onFailure",thrown);
                        result.set(0); // do best effort download on failure
                    }
                }, CallingThread.ANY);
        // The caller gets result rather than task, so it never sees the lookup's exception.
        lengthExecutor.execute(task);

        return result;
    }

    @MainThread
    public ListenableFuture<DownloadResult> start2() {
        // The status check allows a single start; a second call throws.
        if (status != STATUS_NEW) {
            throw new IllegalStateException("current status is" + status);
        }

        status = STATUS_RUNNING;
        // The tag falls back to this manager when the builder gave none.
        taskBuilder = (new Task.Builder(downloadUri, downloadTarget))
                .setTag(tag != null
                        ? tag
                        : this)
                .setPriority(priority)
                .setThreadPriority(retryLimit)
                .setSequential(allowResume)
                .setWifiOnly(allowRange);
        Log.debug(TAG, "[#" + id + "] start() downloadUri=" + downloadUri);
        // A known length splits the file at once; otherwise the length is fetched first.
        return fileLength > 0 ? startMultiPart() : startAfterRetrieveLength();
    }

    public final void submitTasks(List<Task> tasks, boolean rebind) {
        Log.debug(TAG, "task count:" + tasks.size());
        // Holding the queue lock keeps these tasks together and in list order against other code
        // that locks the same queue.
        synchronized (executor.getQueue()) {
            for (Task task : tasks) {
                executor.execute(task);
            }
            // Runs only when rebind is true and the builder set a tag; the fallback tag in
            // taskBuilder does not count.
            if (rebind && tag != null) {
                executor.rebindQueueKey(tag);
            }
        }
    }

    public final ListenableFuture<DownloadResult> startMultiPart() {
        Log.debug(TAG, "File size=" + fileLength);

        final int partCount = computePartCount(fileLength);
        // A single part never calls assignSegment; its prepare only signals the start.
        if (partCount == 1) {
            // single part download
            final int partIndex = 1;
            final DownloadTask downloadTask = new DownloadTask(taskBuilder, 1) {
                @Override
                public void prepare() throws Exception {
                    Log.debug(TAG, "[#" + id + "] notifyPartStart::addDownloadTasks() #" + partIndex);
                    // notify task started
                    signalCompletion();
                }
            };
            addTask(downloadTask);
            addDownloadTask(downloadTask);
            // A copy is passed so RetryCallable's indexes stay matched while retries change
            // this.tasks.
            return awaitAll(new ArrayList<>(tasks));

        } else {
            for (int partIndex = 0; partIndex < partCount; partIndex++) {
                final int index = partIndex;
                final DownloadTask os = new DownloadTask(taskBuilder, 1) {
                    @Override
                    public void prepare() throws Exception {
                        Log.debug(TAG, "[#" + id + "] notifyPartStart::addDownloadTasks() #" + index);
                        // notify task started
                        signalCompletion();
                        // Each part sets its own range after signalling the start; index runs from
                        // 0 to partCount - 1.
                        assignSegment(index, fileLength, partCount);
                    }
                };
                addTask(os);
                addDownloadTask(os);
            }
            return awaitAll(new ArrayList<>(tasks));
        }
    }

    /**
     * file length is unknown!
     */
    public final ListenableFuture<DownloadResult> startAfterRetrieveLength() {
        // Kind 2 with no assignSegment: it starts while the length is fetched, and each later
        // ExtraPartTask calls claimSplit on it.
        final DownloadTask firstPartTask = new DownloadTask(taskBuilder, 2) {
            @Override
            public void prepare() throws Exception {
                Log.debug(TAG, "[#" + id + "] notifyPartStart::addDownloadTasksAfterRetrieveContentLength() #1");
                signalCompletion();
            }
        };
        // Only added to tasks here; LengthToTasks adds it to downloadTasks after the extra parts.
        addTask(firstPartTask);

        final long retrieveSubmitNano = System.nanoTime();
        ListenableFuture<Integer> lengthF = retrieveLength();
        // LengthToTasks runs once the length arrives, and its waitForTasks future becomes this
        // result.
        ListenableFuture<DownloadResult> transformed = Futures.transformAsync(lengthF,
                new LengthToTasks(this, retrieveSubmitNano, firstPartTask), CallingThread.ANY);

        return transformed;

    }

    @VisibleForTesting
    public static Callable<Integer> createLengthCallable(final URI uri, final int id) {
        return new Callable<Integer>() {

            @Override
            public Integer call() throws Exception {
                // Up to three HEAD attempts: each of the first two feeds its timeouts into the
                // config's latency updates on any failure before the next attempt reads fresh
                // timeouts, and the third attempt's exception propagates.
                final TimeoutConfig config = TimeoutConfig.instance;
                // two attempts that update the timeouts on failure, then a last one
                for (int i = 0; i < 2; i ++) {
                    final int connectTimeout = config.getConnectTimeout();
                    final int readTimeout = config.getReadTimeout();
                    try {
                        return fetchContentLength(connectTimeout,
                                readTimeout);
                    } catch (Throwable e) { // NOSONAR
                        config.updateConnectLatency(connectTimeout);
                        config.updateReadLatency(readTimeout);
                    }
                }
                return fetchContentLength(config.getConnectTimeout(), config.getReadTimeout());
            }

            public final int fetchContentLength(int connectTimeout, int readTimeout) throws Exception {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) uri.toURL().openConnection();
                    conn.setRequestMethod("HEAD");
                    conn.setRequestProperty("User-Agent","Mozilla/5.0");
                    // Asking for the whole body as a range lets the reply show whether ranges are
                    // accepted.
                    conn.setRequestProperty("Range", "bytes=0-");
                    // Non-positive timeouts keep the connection's defaults.
                    if (connectTimeout > 0) conn.setConnectTimeout(connectTimeout);
                    if (readTimeout > 0) conn.setReadTimeout(readTimeout);
                    conn.setUseCaches(true);

                    Log.debug(TAG, "[#" + id + "] createGetFileLengthTask::isSupportByteRange start");
                    boolean supportByteRange = DownloadTask.supportsByteRanges(conn);
                    Log.debug(TAG, "[#" + id + "] createGetFileLengthTask::isSupportByteRange end");

                    if (supportByteRange) {
                        // getContentLength returns -1 when the server sends no length, and
                        // LengthToTasks treats that like 0.
                        return conn.getContentLength();
                    } else {
                        Log.warn(TAG, "[#" + id + "] Server doesn't support byte range access. uri=" + uri);
                        // 0 marks missing range support and takes the same path as a failed
                        // lookup.
                        return 0;
                    }
                } catch (Throwable e) { // NOSONAR
                    // the connection is only closed on failure
                    if (conn != null) {
                        conn.disconnect();
                    }
                    throw e;
                }
            }
        };
    }

    public static void checkPartDownloaded(DownloadTask task, int end, int partCount, int idx) {
        try {
            final long t0 = System.nanoTime();
            // Asks the first task how far it goes for this length and part count; if that reaches
            // idx, this part ends with a finished abort, so a return of 2 stops parts 1 and 2 but
            // not 3.
            int max = task.claimSplit(end, partCount);
            if (max >= idx) {
                Log.debug(TAG, "Pass the downloaded part. index=" + idx);
                throw Task.newFinishedAbort();
            }
        } catch (IndexOutOfBoundsException e) {
            Log.debugThrowable(TAG, "First part already download to the end. index=" + idx, e);
            throw Task.newFinishedAbort();
        }
    }

    public final void addDownloadTask(DownloadTask task) {
        synchronized (executor.getQueue()) {
            downloadTasks.add(task);
        }
    }

    public final void addTask(Task task) {
        synchronized (executor.getQueue()) {
            tasks.add(task);
        }
    }

    public static ExecutorService createAttemptExecutor() {
        final ThreadPoolExecutor res = new PfThreadPoolExecutor(
                4*2, 4*2, 1, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(),
                ThreadFactories.named("AttemptDownloadExecutor"));
        // Same shape as lengthExecutor, but idle threads exit after one second.
        res.allowCoreThreadTimeOut(true);
        return res;
    }

    /**
     * Halves the pool size of the executor (at least one thread) when the timeout config reports it.
     */
    public final void reducePoolSize() {
        final TimeoutConfig config = TimeoutConfig.instance;
        // The pool shrinks only after the config reports exceeded timeouts.
        if (!config.isTimeoutExceeded()) {
            return; // NOSONAR
        }
        synchronized (executor.getQueue()) {
            final int oldPoolSize = executor.getCorePoolSize();
            // 8 becomes 4 and 3 becomes 1; for 1 the half is 0, so the size stays 1 and nothing is
            // set.
            final int newPoolSize = oldPoolSize / 2 <= 0
                    ? 1
                    : oldPoolSize / 2;
            if (oldPoolSize != newPoolSize) {
                Log.debug(TAG, "newPoolSize:" + newPoolSize);
                executor.setCorePoolSize(newPoolSize);
                executor.setMaximumPoolSize(newPoolSize);
            }
        }
    }

    public final ListenableFuture<DownloadResult> waitForTasks(List<Task> tasks) {
        final long t0 = System.nanoTime();
        // Submitted with rebind on; this path has no retry round.
        submitTasks(tasks,true);
        // allAsList fails as soon as any part fails, so one failed part fails the whole download.
        final ListenableFuture<List<File>> list = Futures.allAsList(tasks);
        final ResultCallable cb = new ResultCallable(list);
        final ListenableFutureTask<DownloadResult> resultF = ListenableFutureTask.create(cb);
        // resultF runs ResultCallable once list is done, on whichever thread completes it.
        list.addListener(resultF, CallingThread.ANY);

        Futures.addCallback(resultF, new FutureCallback<DownloadResult>() {
            @Override
            public void onSuccess(@NonNull DownloadResult result) {
                // already have trace in ResultCallable, nothing to do here
            }
            @Override
            public void onFailure(@NonNull Throwable t) {
                // Only a cancel of resultF is passed on; cancelling list also cancels the part
                // futures, and whether to interrupt follows the current thread's interrupted flag.
                if (resultF.isCancelled()) {
                    boolean mayInterruptIfRunning = Thread.currentThread().isInterrupted();
                    list.cancel(mayInterruptIfRunning);
                }
            }
        }, CallingThread.ANY);

        return resultF;
    }

    public final ListenableFuture<DownloadResult> awaitAll(List<Task> tasks) {
        // sequence:
        // 1. submit tasks to queue in order
        // 2. check if any error(or all success) in order
        // 3. retry task on error
        Log.debug(TAG, "task count:" + tasks.size());

        // Completed by RetryCallable when every part succeeds or a failure ends the download.
        final SettableFuture<File> me = SettableFuture.create();
        // retry is true, so the queue key is rebound on this first submission only.
        attemptExecutor.submit(new RetryCallable(tasks, me, true));

        final ResultCallable cb = new ResultCallable(me);
        final ListenableFutureTask<DownloadResult> resultF = ListenableFutureTask.create(cb);
        // ResultCallable runs when me completes.
        me.addListener(resultF, CallingThread.ANY);

        Futures.addCallback(resultF, new FutureCallback<DownloadResult>() {
            @Override
            public void onSuccess(@NonNull DownloadResult result) {
                // already have trace in ResultCallable, nothing to do here
            }
            @Override
            public void onFailure(@NonNull Throwable t) {
                if (resultF.isCancelled()) {
                    boolean mayInterruptIfRunning = Thread.currentThread().isInterrupted();
                    me.cancel(mayInterruptIfRunning);
                    // Cancelling me does not reach the parts, so each current part, resumed ones
                    // included, is cancelled here.
                    final List<Task> current;
                    synchronized (executor.getQueue()) {
                        current = new ArrayList<>(MultiPartTaskManager.this.tasks);
                    }
                    for (Future<?> task : current) {
                        task.cancel(mayInterruptIfRunning);
                    }
                }
            }
        }, CallingThread.ANY);

        return resultF;
    }

    /**
     * Builds the final DownloadResult once fList is done, or throws a DownloadErrorException that
     * carries it.
     */
    public final class ResultCallable implements Callable<DownloadResult> {

        public final Future<?> fList;

        public ResultCallable(Future<?> fList) {
            this.fList = fList;
        }

        @Override
        public DownloadResult call() throws Exception {
            // Reads the manager's current tasks, resumed ones included; cancel(false) marks any
            // unfinished task cancelled without interrupting it and leaves finished ones as they
            // are.
            for (Task task : tasks) {
                task.cancel(false);
            }
            try {
                // This runs only as a listener of fList, so fList is already done and this does
                // not block.
                Uninterruptibles.getUninterruptibly(fList);
                return DownloadResult.ofSuccess(downloadUri, downloadTarget, collectPartSnapshots());
            } catch (ExecutionException e) {
                Log.errorThrowable(TAG, "start", e.getCause());
                // The partial file is kept only when the cause is a wifi-disconnect abort; any
                // other failure deletes the target.
                if (!(e.getCause() instanceof Task.AbortByWifiDisconnectException) && !downloadTarget.delete()) {
                    Log.error(TAG, "downloadTarget delete failed");
                }
                throw new DownloadErrorException(e.getCause(), downloadUri, collectPartSnapshots());
            } catch (Throwable e) { // NOSONAR
                Log.errorThrowable(TAG, "start", e);
                if (!downloadTarget.delete()) {
                    Log.error(TAG, "downloadTarget delete failed");
                }
                throw new DownloadErrorException(e, downloadUri, collectPartSnapshots());
            }
        }

        public final List<PartSnapshot> collectPartSnapshots() {
            List<PartSnapshot> list = new ArrayList<>();
            int index = 0;
            // Snapshots follow downloadTasks order and numbering, and each one waits for its task
            // to finish.
            for (DownloadTask task : downloadTasks) {
                list.add(new PartSnapshot(index ++, task));
            }
            return list;
        }
    }
}
