/*
 * Orders tasks by priority, then by creation time, using the TaskPriority enum order and
 * System.nanoTime().
 */
package app.sku;

import androidx.annotation.NonNull;

import com.pf.common.network.NetworkTaskManager;

public abstract class PrioritizedTask implements Comparable<PrioritizedTask> {
    public final NetworkTaskManager.TaskPriority priority;
    public final long createdNanos;

    public PrioritizedTask(NetworkTaskManager.TaskPriority priority) {
        this.priority = priority;
        createdNanos = System.nanoTime();
    }

    @Override
    public int compareTo(@NonNull PrioritizedTask that) {
        NetworkTaskManager.TaskPriority thisPriority = this.priority;
        NetworkTaskManager.TaskPriority thatPriority = that.priority;
        if (thisPriority == thatPriority) {
            long thisCreatedNanos = this.createdNanos;
            long thatCreatedNanos = that.createdNanos;
            if (thisCreatedNanos == thatCreatedNanos) {
                return 0;
            } else {
                // Same priority: the task created earlier (smaller nanoTime) sorts first, and
                // equal stamps compare as 0.
                return thisCreatedNanos > thatCreatedNanos ? 1 : -1;
            }
        } else {
            // The arguments are swapped, so the TaskPriority constant declared later sorts first,
            // reversing the enum order.
            return thatPriority.compareTo(thisPriority);
        }
    }
}
