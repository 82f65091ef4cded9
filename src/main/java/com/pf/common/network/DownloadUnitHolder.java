/*
 * A process-wide registry of running DownloadTask objects, keyed by download key. put stores a
 * task, starts it through enqueue(null) and attaches a cleanup callback that removes the key when
 * the task's future completes. get therefore finds a task only while it is registered. Every map
 * access is synchronized on the singleton, because the cleanup may run on any thread.
 */
package com.pf.common.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import checks.Preconditions2;

import com.pf.common.concurrent.CallingThread;

import app.futures.DefaultFutureCallback;
import app.futures.FutureCallbacks;

import java.util.HashMap;
import java.util.Map;

public enum DownloadUnitHolder {
    INSTANCE;

    private final Map<DownloadTask2.DownloadTaskKey, DownloadTask>
            downloadUnits = new HashMap<>();

    /**
     * Applied only by put. get accepts NULL_KEY, and because nothing can be stored under it, get
     * returns null for it.
     */
    public final void checkKey(final DownloadTask2.DownloadTaskKey key) {
        Preconditions2.checkNotNull(key);
        if (key == DownloadKey.NULL_KEY) {
            throw new IllegalArgumentException(
                    "Don't use NULL key in holder");
        }
    }

    @Nullable
    public synchronized DownloadTask get(
            @NonNull final DownloadTask2.DownloadTaskKey key) {
        Preconditions2.checkNotNull(key);
        // Returns null when no task was put under this key, or when its task has completed and
        // been removed.
        return downloadUnits.get(key);
    }

    public synchronized void put(
            @NonNull final DownloadTask2.DownloadTaskKey key,
            @NonNull final DownloadTask task) {
        checkKey(key);
        Preconditions2.checkNotNull(task);

        // The task is stored before it is enqueued, so the entry exists by the time its completion
        // callback can fire.
        downloadUnits.put(key, task);
        FutureCallbacks.addCallbackOn(
                task.enqueue(null),
                new DefaultFutureCallback<TypedPair.FilePair>() {
                    @Override
                    public void onFailure(final Throwable throwable) {
                    }

                    @Override
                    public void cleanup() {
                        // Runs on success, failure and cancellation alike, so the entry is dropped
                        // however the download ends.
                        onUnitCompleted(key);
                    }
                }, CallingThread.ANY);
    }

    private void onUnitCompleted(final DownloadTask2.DownloadTaskKey key) {
        remove(key);
    }

    /**
     * Synchronized like put and get, because the cleanup callback calls it from whatever thread
     * completes the future.
     */
    public final synchronized void remove(final DownloadTask2.DownloadTaskKey key) {
        downloadUnits.remove(key);
    }
}
