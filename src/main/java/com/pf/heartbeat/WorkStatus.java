/*
 * Builds a fixed display snapshot of one work item at construction: its type name, formatted last
 * run, estimated next run and running flag.
 */
package com.pf.heartbeat;

import androidx.annotation.NonNull;

public final class WorkStatus {

    @NonNull public final String name;
    @NonNull public final String lastRun;
    @NonNull public final String nextRun;
    @NonNull public final boolean running;

    public WorkStatus(PfWorkManager.WorkItem workItem) {
        PfWorkManager.WorkSpec spec = workItem.getSpec();
        this.name = spec.getDataType().getName();

        long currentTime = System.currentTimeMillis();
        long lastRunTime = PfWorkManager.getLastRunTime(spec);
        this.lastRun = PfWorkManager.formatTime(lastRunTime);

        if (lastRunTime == -1) {
            lastRunTime = currentTime;
        }

        // A last run time of -1 is still formatted as is, but the next run is then estimated from
        // now. In both cases 10,000 ms is added: a last run at 1,000,000 asks for the next run
        // after 1,010,000.
        this.nextRun = PfWorkManager.formatTime(spec.getNextRunTime(lastRunTime + 10000));
        this.running = workItem.isRunning();
    }

    @NonNull
    public String getName() {
        return name;
    }

    @NonNull
    public String getLastRun() {
        return lastRun;
    }

    @NonNull
    public String getNextRun() {
        return nextRun;
    }

    @NonNull
    public boolean isRunning() {
        return running;
    }
}
