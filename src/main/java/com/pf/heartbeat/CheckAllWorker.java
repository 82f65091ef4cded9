/*
 * A WorkManager worker that runs PfWorkManager's check, which enqueues a ping for each enabled,
 * due item.
 */
package com.pf.heartbeat;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.pf.common.utility.Log;

/**
 * The periodic check (and the one at start): enqueues the work that is due.
 */
public final class CheckAllWorker extends Worker {
    public CheckAllWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        try {
            PfWorkManager.getInstance().checkAll();
            return Result.success();
        } catch (Throwable t) {
            Log.errorThrowable("CheckAllWorker", "check failed", t);
            // Any failure, even an Error, is logged and handed back to WorkManager to retry with
            // its backoff instead of failing the work.
            return Result.retry();
        }
    }
}
