/*
 * Downloads one later part of a file whose length became known only after the first part's task
 * was created; LengthToTasks builds and queues each instance.
 */
package com.pf.common.downloader;

import com.pf.common.utility.Log;

public class ExtraPartTask extends DownloadTask {
    public final LengthToTasks parent;
    public final int partIndex;
    public final Integer length;
    /* ASSIGNED ONCE */
    public final int partCount;

    public ExtraPartTask(LengthToTasks parent, Task.Builder builder, int kind, int partIndex, Integer length, int partCount) {
        super(builder, kind);
        this.parent = parent;
        this.partIndex = partIndex;
        this.length = length;
        this.partCount = partCount;
    }

    @Override
    public void prepare() throws Exception {
        Log.debug(MultiPartTaskManager.TAG, "[#" + parent.owner.id + "] notifyPartStart::addDownloadTasksAfterRetrieveContentLength() #" + partIndex);
        parent.owner.signalCompletion();

        // Runs before assignSegment, so a part the first task has already claimed ends with a
        // finished abort and never gets a segment.
        MultiPartTaskManager.checkPartDownloaded(parent.firstTask, length, partCount, partIndex);

        int i = partIndex;
        assignSegment(i, length, partCount);
    }
}
