/*
 * Abstract base for a download task that is itself a ListenableFuture<File>, forwarding every
 * future call to the settable result. run() takes the task monitor and lock, then calls process().
 * process() sets the thread priority, clears the pause and stop flags, and calls prepare() then
 * download(). It then maps how download ended onto the result: success, a kind of abort, or
 * failure. Other threads steer a running download through the volatile flags set by pause() and
 * stop(). The subclass's download() sees them only when it calls checkAborted(), which turns them
 * into abort exceptions that process() catches.
 */
package com.pf.common.downloader;

import android.os.Process;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.common.util.concurrent.ForwardingListenableFuture;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.utility.Log;

import checks.Preconditions2;

import download.queue.FeatureFlags;

import java.io.File;
import java.net.URI;

/**
 * The base class of download task. Single-thread. {@link #run()} will not be
 * executed twice simultaneously.
 */
@SuppressWarnings("CheckReturnValue")
public abstract class Task extends ForwardingListenableFuture<File> implements Runnable {

    /**
     * Set once, when the Task class is initialized, and shared by all tasks. getSortKey() measures
     * each task's creation time from here instead of using the raw nanoTime value.
     */
    public static final long processStartNanos = System.nanoTime();

    public final long createdNanos = System.nanoTime();

    public final Object tag;
    public final URI uri;
    public final File file;

    public final Priority priority;
    //thread priority
    public int threadPriority;
    public final boolean sequential;
    public final boolean wifiOnly;

    /**
     * delegate() exposes this future. process() completes it with the file or an exception. It
     * stays pending after a pause or stop abort, so the task can be run again.
     */
    public final SettableFuture<File> result = SettableFuture.create();

    /**
     * run() holds this lock for the whole of process(), and syncBarrier() waits on it.
     */
    public final Object lock = new Object();

    //the progress of downloading
    @FloatRange
    public volatile double progress;
    //set if pause() is called
    public volatile boolean paused;
    //set when the running download has stopped because of a pause request
    public volatile boolean pauseAcknowledged;
    //set if stop() is called
    public volatile boolean stopped;

    /**
     * Copies every builder setting. threadPriority is the only one that stays mutable afterwards.
     */
    public Task(Task.Builder builder) {
        tag = Builder.tagOf(builder);
        uri = Builder.uriOf(builder);
        file = Builder.fileOf(builder);
        priority = Builder.priorityOf(builder);
        threadPriority = Builder.threadPriorityOf(builder);
        sequential = Builder.sequentialOf(builder);
        wifiOnly = Builder.wifiOnlyOf(builder);
    }

    /**
     * Runs at the start of every process(), so a pause() or stop() made before the run begins is
     * discarded.
     */
    public final void resetFlags() {
        paused = false;
        pauseAcknowledged = false;
        stopped = false;
    }

    /**
     * Call {@link #prepare()} and {@link #download(URI, File)} to complete this task.
     */
    public final void process() {
        // Once the result is set or cancelled, running the task again does nothing.
        if(isDone()) {
            return;
        }

        // Saves the calling thread's priority so that the finally block can restore it. The thread
        // then leaves process() with the priority it had on entry.
        int revertThreadPriority = Process.getThreadPriority(Process.myTid());
        if(revertThreadPriority != threadPriority) {
            Log.debug("Task", "Change thread priority to " + threadPriority);
            Process.setThreadPriority(threadPriority);
        }
        System.nanoTime();

        resetFlags();

        // Done and stopped aborts leave the result untouched. A paused abort leaves it pending and
        // sets pauseAcknowledged. A finished abort counts as success. Any other Throwable fails
        // the future, including AbortByWifiDisconnectException, which has no catch of its own.
        try {
            prepare();
            download(uri, file);
            result.set(file);
        } catch (AbortByDoneException ignored) {
            Log.debug("Task", "Task already done. key=" + tag);
        } catch (AbortByPausedException ignored) {
            Log.debug("Task", "Task paused. key=" + tag);
            pauseAcknowledged = true;
        } catch (AbortByStoppedException ignored) {
            Log.debug("Task", "Task stopped. key=" + tag);
        } catch (AbortByFinishedException ignored) {
            Log.debug("Task", "Task finished. key=" + tag);
            result.set(file);
        } catch (Throwable e) {
            Log.debugThrowable("Task", "Task failed. key=" + tag
                    + ", downloadUri=" + uri, e);
            result.setException(e);
        } finally {
            if(revertThreadPriority != threadPriority) {
                Log.debug("Task", "Revert thread priority to " + revertThreadPriority);
                Process.setThreadPriority(revertThreadPriority);
            }
        }
    }

    /** Called before {@link #download(URI, File)}. Do something to prepare. */
    @WorkerThread
    @SuppressWarnings("WeakerAccess")
    public void prepare() throws Exception {
    }

    /**
     * Download from the remote uri.
     *
     * @param uri The uri of the file to be downloaded.
     * @param targetFile Download the file to this local file. Must not be null.
     */
    @WorkerThread
    public abstract void download(@NonNull URI uri, @NonNull File targetFile) throws Exception;

    //waits until a running run() has released the lock
    public final void syncBarrier() {
        // The block is empty on purpose: taking and releasing the lock blocks the caller until a
        // thread inside run() has returned from process().
        synchronized (lock) { }
    }

    //pause this task
    public final void pause() {
        paused = true;
    }

    public final void setProgress(@FloatRange double progress) {
        this.progress = progress;
    }

    //stop this task
    public final void stop() {
        stopped = true;
    }

    /**
     * Checks run in this order and throw the first match. With both paused and stopped set, the
     * caller gets AbortByPausedException. With wifiOnly set and FeatureFlags.isEnabled() false,
     * the wifi abort comes before either.
     */
    public final void checkAborted() {
        if(wifiOnly && !FeatureFlags.isEnabled()) {
            throw new AbortByWifiDisconnectException();
        }

        if(paused) {
            throw new AbortByPausedException();
        }

        if(stopped) {
            throw new AbortByStoppedException();
        }

        if(isDone()) {
            throw new AbortByDoneException();
        }
    }


    /**
     * Most abort types have private constructors, so only Task creates them.
     * AbortByWifiDisconnectException keeps the implicit public constructor.
     */
    public static class AbortException extends RuntimeException {}

    public static final class AbortByDoneException extends AbortException {
        private AbortByDoneException() {}
    }

    public static final class AbortByStoppedException extends AbortException {
        private AbortByStoppedException() {}
    }

    public static final class AbortByPausedException extends AbortException {
        private AbortByPausedException() {}
    }

    public static final class AbortByWifiDisconnectException extends AbortException {}

    public static final class AbortByFinishedException extends AbortException {
        private AbortByFinishedException() {}
    }

    /**
     * The only way outside Task to get a finished abort. Throwing it from download() makes
     * process() set the result to the file.
     */
    public static RuntimeException newFinishedAbort() {
        return new AbortByFinishedException();
    }


    public abstract int getKind();

    @Override
    public final synchronized void run() {
        synchronized (lock) {
            process();
        }
    }

    public final Object getTag() {
        return tag;
    }

    /**
     * Created 5,000 ns after class initialization, a task's key is priority.prefix + 5000. Within
     * one prefix, tasks created earlier have smaller keys.
     */
    public final long getSortKey() {
        return priority.prefix + (createdNanos - processStartNanos);
    }

    @Override
    @SuppressWarnings("NullableProblems")
    public final ListenableFuture<File> delegate() {
        return result;
    }

    @FloatRange
    public final double getProgress() {
        return progress;
    }

    public final boolean isPauseAcknowledged() {
        return pauseAcknowledged;
    }

    public static class Builder {
        /**
         * Sentinel for "no tag". setTag(null) maps to it, so a built task's tag is never null.
         */
        public static final Object NO_TAG = new Object();

        public final URI uri;
        public final File file;
        public Object tag = NO_TAG;
        public Priority priority = Priority.FOREGROUND;
        /**
         * By default, process() switches the thread to priority 0 whenever the thread's current
         * priority differs.
         */
        public int threadPriority = 0;
        public boolean sequential;
        public boolean wifiOnly;

        public Builder(@NonNull URI uri, @NonNull File file) {
            // A null uri or file is rejected here, before any Task can be built.
            this.uri = Preconditions2.checkNotNull(uri, "downloadUri == null");
            this.file = Preconditions2.checkNotNull(file, "downloadTarget == null");
        }

        public final Builder setTag(@Nullable Object tag) {
            this.tag = tag == null ? NO_TAG : tag;
            return this;
        }

        public final Builder setPriority(@NonNull Priority priority) {
            this.priority = Preconditions2.checkNotNull(priority, "priority == null");
            return this;
        }

        public Builder setThreadPriority(int threadPriority) {
            this.threadPriority = threadPriority;
            return this;
        }

        public Builder setSequential(boolean sequential) {
            this.sequential = sequential;
            return this;
        }

        public Builder setWifiOnly(boolean wifiOnly) {
            this.wifiOnly = wifiOnly;
            return this;
        }

        public static Object tagOf(Builder b) {
            return b.tag;
        }

        public static URI uriOf(Builder b) {
            return b.uri;
        }

        public static File fileOf(Builder b) {
            return b.file;
        }

        public static Priority priorityOf(Builder b) {
            return b.priority;
        }

        public static int threadPriorityOf(Builder b) {
            return b.threadPriority;
        }

        public static boolean sequentialOf(Builder b) {
            return b.sequential;
        }

        public static boolean wifiOnlyOf(Builder b) {
            return b.wifiOnly;
        }
    }
}
