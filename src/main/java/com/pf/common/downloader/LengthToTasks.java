/*
 * Turns the retrieved file length into part tasks and returns the future of the whole download.
 * With a length of zero or less, only the first-part task is submitted, since it is already in the
 * manager's list. Otherwise an ExtraPartTask is made for each index from partCount - 1 down to 1.
 */
package com.pf.common.downloader;

import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.utility.Log;

import java.util.Collections;

public class LengthToTasks implements AsyncFunction<Integer, MultiPartTaskManager.DownloadResult> {
    public final MultiPartTaskManager owner;
    public final long startNanos;
    public final DownloadTask firstTask;

    public LengthToTasks(MultiPartTaskManager owner, long startNanos, DownloadTask firstTask) {
        this.owner = owner;
        this.startNanos = startNanos;
        this.firstTask = firstTask;
    }

    @Override
    public ListenableFuture<MultiPartTaskManager.DownloadResult> apply(Integer length) throws Exception {
        if (length <= 0) {
            Log.warn(MultiPartTaskManager.TAG, "Invalid file length:" + length);
            return owner.waitForTasks(owner.tasks);
        }

        Log.debug(MultiPartTaskManager.TAG, "File size=" + length);

        int partCount = MultiPartTaskManager.computePartCount(length);
        // we download in multiple parts from the last to first
        for (int i = partCount - 1; i > 0; i -- /* 1 <= i <= partCount - 1 */) {
            final ExtraPartTask delegate = new ExtraPartTask(this, owner.taskBuilder, 2,
                    i, length,
                    partCount);
            owner.addTask(delegate);
            owner.addDownloadTask(delegate);
        }

        owner.addDownloadTask(firstTask);

        // Parts were added last to first and firstTask was added after them, so reversing makes
        // downloadTasks ascend: for partCount 4, [3, 2, 1, first] becomes [first, 1, 2, 3], while
        // tasks stays [first, 3, 2, 1].
        Collections.reverse(owner.downloadTasks);

        return owner.waitForTasks(owner.tasks);
    }
}
