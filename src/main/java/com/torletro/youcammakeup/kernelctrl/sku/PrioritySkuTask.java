package com.torletro.youcammakeup.kernelctrl.sku;

import androidx.annotation.NonNull;

import com.pf.common.network.NetworkTaskManager;

import java.util.concurrent.atomic.AtomicLong;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;

/**
 * One SKU's parse-and-insert work on SkuManager2's single unzip thread. The priority queue runs
 * higher priorities first and equal ones in the order they were queued. A canceled task still
 * runs, and its body sees isCanceled() and reports cancellation instead of working.
 */
public final class PrioritySkuTask implements Runnable, Comparable<PrioritySkuTask> {

    private static final AtomicLong SEQUENCE = new AtomicLong();

    private final PrioritySkuTaskBody body;
    private final SkuMetadata metadata;
    private final NetworkTaskManager.TaskPriority priority;
    private final long sequence;

    public PrioritySkuTask(@NonNull PrioritySkuTaskBody body, @NonNull SkuMetadata metadata,
                           @NonNull NetworkTaskManager.TaskPriority priority) {
        this(body, metadata, priority, SEQUENCE.getAndIncrement());
    }

    private PrioritySkuTask(PrioritySkuTaskBody body, SkuMetadata metadata, NetworkTaskManager.TaskPriority priority,
                            long sequence) {
        this.body = body;
        this.metadata = metadata;
        this.priority = priority;
        this.sequence = sequence;
    }

    /** The same work at another priority, keeping its place among tasks of that priority. */
    public static PrioritySkuTask withPriority(@NonNull PrioritySkuTask task, @NonNull NetworkTaskManager.TaskPriority priority) {
        return new PrioritySkuTask(task.body, task.metadata, priority, task.sequence);
    }

    public SkuMetadata getMetadata() {
        return metadata;
    }

    public NetworkTaskManager.TaskPriority getPriority() {
        return priority;
    }

    public void cancel() {
        body.canceled = true;
    }

    @Override
    public void run() {
        body.run();
    }

    @Override
    public int compareTo(@NonNull PrioritySkuTask other) {
        int byPriority = other.priority.compareTo(priority);
        return byPriority != 0 ? byPriority : Long.compare(sequence, other.sequence);
    }

    /** The work of a task; it checks isCanceled() before doing anything. */
    public abstract static class PrioritySkuTaskBody implements Runnable {
        volatile boolean canceled;

        public boolean isCanceled() {
            return canceled;
        }
    }
}
