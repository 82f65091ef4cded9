package com.pf.common.downloader;

/**
 * Order of download tasks in the queue: every foreground task goes before any background one;
 * within one priority, the older task goes first (Task.getSortKey).
 */
public enum Priority {
    FOREGROUND(0L),
    BACKGROUND(1L << 62);

    /** Added to a task's age in the sort key. */
    public final long prefix;

    Priority(long prefix) {
        this.prefix = prefix;
    }
}
