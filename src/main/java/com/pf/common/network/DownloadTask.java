/*
 * Contract for a download that can be started with a progress listener as a future, or watched as
 * a Single resolving to the downloaded file while an optional consumer receives progress pairs; it
 * can also be cancelled and polled for progress.
 */
package com.pf.common.network;

import androidx.annotation.Nullable;

import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.network.TypedPair.FilePair;
import com.pf.common.network.TypedPair.ProgressPair;

import io.reactivex.functions.Consumer;
import tasks.ProgressListener;

import io.reactivex.Scheduler;
import io.reactivex.Single;

public interface DownloadTask {
    ListenableFuture<FilePair> enqueue(@Nullable ProgressListener listener);

    Single<FilePair> observeOn(@Nullable Consumer<ProgressPair> consumer, @Nullable Scheduler scheduler);

    Single<FilePair> observe(@Nullable Consumer<ProgressPair> consumer);

    Single<FilePair> observeDefault();

    boolean cancel();

    double getProgress();
}
