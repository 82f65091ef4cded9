package com.pf.common.network;

import androidx.annotation.Nullable;

import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.network.TypedPair.FilePair;
import com.pf.common.network.TypedPair.ProgressPair;

import cu.f_2;
import http.ProgressListener;

import xt.t_2;
import xt.u_2;

/**
 * enqueue yields a future and the observe methods a stream. Both finish with a FilePair of key and
 * file.
 */
public interface DownloadTask {
    ListenableFuture<FilePair> enqueue(@Nullable ProgressListener listener);

    u_2<FilePair> observeOn(@Nullable f_2<ProgressPair> consumer, @Nullable t_2 scheduler);

    u_2<FilePair> observe(@Nullable f_2<ProgressPair> consumer);

    u_2<FilePair> observeDefault();

    boolean cancel();

    double getProgress();
}
