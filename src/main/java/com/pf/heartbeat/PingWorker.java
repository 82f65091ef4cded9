/*
 * Runs, as a WorkManager job, the work of the data type named in the job's input by handing it to
 * PfWorkManager.runWork; a missing or unknown name fails the job.
 */
package com.pf.heartbeat;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.pf.common.utility.Log;

/**
 * Runs the work of one data type (named in its input) that the check found due.
 */
public final class PingWorker extends Worker {
    public PingWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        final String type = getInputData().getString(PfWorkManager.DATA_TYPE);
        try {
            // valueOf throws NullPointerException for a null name and IllegalArgumentException for
            // a name matching no constant; both end in failure below.
            PfWorkManager.getInstance().runWork(PfWorkManager.DataType.valueOf(type));
        } catch (IllegalArgumentException | NullPointerException e) {
            Log.warn("PingWorker", "Unknown data type: " + type);
            return Result.failure();
        }
        return Result.success();
    }
}
