/*
 * Thread pool that accepts only NetworkTasks and keeps currentPriority in step with its TaskQueue.
 * Each submitted task joins pending. A strictly higher priority raises the queue's level and
 * pauses pending tasks below it. After each run, finished tasks leave pending, the level drops to
 * the highest remaining priority once none at the current one is pending, and stopped tasks are
 * reset and offered back to the queue. Every access to pending and currentPriority happens under
 * lock.
 */
package com.pf.common.network;

import app.threading.PfThreadPoolExecutor;

import java.util.Collection;
import java.util.HashSet;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Note all task must implemented NetworkTask
 */
final class PriorityExecutor extends PfThreadPoolExecutor {

    private final TaskQueue queue;
    private NetworkTaskManager.TaskPriority currentPriority = NetworkTaskManager.TaskPriority.LOWER;
    private final Lock lock = new ReentrantLock();
    /**
     * Submitted tasks not yet finished; a stopped task stays here until it is re-queued and runs
     * to completion.
     */
    private final Collection<Runnable> pending = new HashSet<>();

    private void setPriority(NetworkTaskManager.TaskPriority priority) {
        queue.setPriority(priority);
        currentPriority = priority;
    }

    /**
     * Picks the highest priority among pending tasks. Example: when the last task at the current
     * level finishes and only lower ones remain, the highest of them becomes current; with pending
     * empty it falls to LOWER.
     */
    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        lock.lock();
        try {
            boolean greater = true;
            NetworkTaskManager.TaskPriority priority = NetworkTaskManager.TaskPriority.LOWER;
            NetworkTask task = (NetworkTask) r;

            if (!task.isStopped()) {
                pending.remove(r);
            }

            // find the max priority in all caching tasks
            for (Runnable runnable : pending) {
                NetworkTask task1 = (NetworkTask) runnable;
                // Any pending task at the current level blocks a switch.
                if (task1.getPriority() == currentPriority) {
                    greater = false;
                    continue;
                }

                if (priority.compareTo(task1.getPriority()) > 0) {
                    continue;
                }

                priority = task1.getPriority();
            }

            // switch to the highest caching priority (the lowest if none is cached) when no task has the current one
            if (greater && priority != currentPriority) {
                setPriority(priority);
            }

            // re enqueue the stopped task
            if (task.isStopped()) {
                task.resetFlags();
                if (!queue.offer(task)) {
                    task.fail(new RejectedExecutionException("offer task queue failed"));
                }
            }
        } finally {
            lock.unlock();
        }
    }

    private PriorityExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                             TaskQueue workQueue, ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
        queue = workQueue;
        queue.setPriority(currentPriority);
    }

    @Override
    public void execute(Runnable command) {
        if (!(command instanceof NetworkTask)) {
            throw new IllegalArgumentException("Runnable must be NetworkTask instance");
        }

        lock.lock();
        try {
            NetworkTask task = (NetworkTask) command;
            pending.add(task);

            if (currentPriority.compareTo(task.getPriority()) < 0) {
                setPriority(task.getPriority());
                pauseLowerPriority();
            }

            super.execute(task);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Cancels every pending task with interruption while holding the lock.
     */
    void pauseAll() {
        lock.lock();
        try {
            for (Runnable runnable : pending) {
                NetworkTask task = (NetworkTask) runnable;
                task.cancel(true);
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Called only from execute, which already holds the lock; tasks at or above the current level
     * keep running.
     */
    private void pauseLowerPriority() {
        for (Runnable runnable : pending) {
            NetworkTask task = (NetworkTask) runnable;
            if (task.getPriority().compareTo(currentPriority) < 0) {
                task.pause();
            }
        }
    }

    /**
     * The only way to construct the pool, since each instance needs its own TaskQueue.
     */
    public static PriorityExecutor create(int corePoolSize, int maximumPoolSize,
                                          long keepAliveTime, TimeUnit unit, ThreadFactory threadFactory) {
        return new PriorityExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, new TaskQueue(), threadFactory);
    }
}
