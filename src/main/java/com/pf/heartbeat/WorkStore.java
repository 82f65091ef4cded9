/*
 * Defines per-DataType lookup, cancellation and enqueueing of work items, and delivers all their
 * statuses as a Single list.
 */
package com.pf.heartbeat;

import androidx.annotation.NonNull;

import java.util.List;

import io.reactivex.Single;

/**
 * Work store
 *
 */
public interface WorkStore {
    PfWorkManager.WorkItem getWorkFor(@NonNull PfWorkManager.DataType dataType);
    void cancelWorkFor(@NonNull PfWorkManager.DataType dataType);
    void enqueueWork(@NonNull PfWorkManager.WorkItem workItem);
    Single<List<WorkStatus>> getWorkStatuses();
}
