/*
 * Keeps one first-in-first-out deque per TaskPriority and a priority threshold, all guarded by one
 * lock. Producers add a task to the deque of its own priority and signal the condition. Takers
 * scan from the highest constant down to the threshold, and wait on the condition while nothing
 * eligible is queued. Tasks held below the threshold still count in size, the iterator snapshot
 * and drains.
 */
package com.pf.common.network;

import java.util.AbstractQueue;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The work queue of PriorityExecutor: holds NetworkTasks by priority and hands out only those at
 * the current priority or above, highest first, in the order they came within one priority.
 * Lowering the priority wakes the workers so the waiting lower tasks run.
 */
final class TaskQueue extends AbstractQueue<Runnable> implements BlockingQueue<Runnable> {
    /**
     * Guards the deques and the threshold together, so a scan never sees the threshold change
     * partway through.
     */
    private final ReentrantLock lock = new ReentrantLock();
    private final Condition available = lock.newCondition();
    private final Map<NetworkTaskManager.TaskPriority, ArrayDeque<Runnable>> queues = new EnumMap<>(NetworkTaskManager.TaskPriority.class);
    /**
     * Starts at LOWER, so only tasks at LOWER or above are handed out until this changes.
     */
    private NetworkTaskManager.TaskPriority priority = NetworkTaskManager.TaskPriority.LOWER;

    TaskQueue() {
        // Gives every constant an empty deque up front, so queues.get never returns null in offer
        // or next.
        for (NetworkTaskManager.TaskPriority p : NetworkTaskManager.TaskPriority.values()) {
            queues.put(p, new ArrayDeque<>());
        }
    }

    void setPriority(NetworkTaskManager.TaskPriority priority) {
        lock.lock();
        try {
            this.priority = priority;
            // Uses signalAll, not signal, because lowering the threshold can make several queued
            // tasks eligible at once.
            available.signalAll();
        } finally {
            lock.unlock();
        }
    }

    private static NetworkTaskManager.TaskPriority priorityOf(Runnable r) {
        // Every Runnable offered here must be a NetworkTask; any other type fails this cast with
        // ClassCastException inside offer.
        return ((NetworkTask<?>) r).getPriority();
    }

    /** Callers hold lock. */
    private Runnable next(boolean remove) {
        NetworkTaskManager.TaskPriority[] all = NetworkTaskManager.TaskPriority.values();
        // Walks from the last enum constant down and stops at the first constant below the
        // threshold; the first non-empty deque wins.
        for (int i = all.length - 1; i >= 0 && all[i].compareTo(priority) >= 0; i--) {
            ArrayDeque<Runnable> q = queues.get(all[i]);
            if (!q.isEmpty()) {
                return remove ? q.poll() : q.peek();
            }
        }
        return null;
    }

    @Override
    public boolean offer(Runnable r) {
        lock.lock();
        try {
            queues.get(priorityOf(r)).add(r);
            // Wakes one waiter even when the task sits below the threshold; that taker then finds
            // nothing and waits again.
            available.signal();
            return true;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void put(Runnable r) {
        // The queue is unbounded, so neither put nor the timed offer ever blocks.
        offer(r);
    }

    @Override
    public boolean offer(Runnable r, long timeout, TimeUnit unit) {
        return offer(r);
    }

    @Override
    public Runnable poll() {
        lock.lock();
        try {
            return next(true);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public Runnable take() throws InterruptedException {
        lock.lockInterruptibly();
        try {
            Runnable r;
            // Loops because a wake-up can find nothing eligible, for example when a task was added
            // below the threshold.
            while ((r = next(true)) == null) {
                available.await();
            }
            return r;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public Runnable poll(long timeout, TimeUnit unit) throws InterruptedException {
        long nanos = unit.toNanos(timeout);
        lock.lockInterruptibly();
        try {
            Runnable r;
            while ((r = next(true)) == null) {
                if (nanos <= 0) {
                    return null;
                }
                // awaitNanos returns the time still left: with 100 ms asked and 60 ms spent
                // waiting, the loop resumes with 40 ms, and it returns null once the time runs
                // out.
                nanos = available.awaitNanos(nanos);
            }
            return r;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public Runnable peek() {
        lock.lock();
        try {
            return next(false);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int size() {
        lock.lock();
        try {
            // Includes tasks held below the threshold, so a non-zero size does not mean poll will
            // return a task.
            int n = 0;
            for (ArrayDeque<Runnable> q : queues.values()) {
                n += q.size();
            }
            return n;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int remainingCapacity() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean remove(Object o) {
        lock.lock();
        try {
            // Searches every deque, because the caller does not pass the task's priority.
            for (ArrayDeque<Runnable> q : queues.values()) {
                if (q.remove(o)) {
                    return true;
                }
            }
            return false;
        } finally {
            lock.unlock();
        }
    }

    /** A snapshot of every queued task, highest priority first. */
    @Override
    public Iterator<Runnable> iterator() {
        lock.lock();
        try {
            List<Runnable> all = new ArrayList<>();
            NetworkTaskManager.TaskPriority[] ps = NetworkTaskManager.TaskPriority.values();
            for (int i = ps.length - 1; i >= 0; i--) {
                all.addAll(queues.get(ps[i]));
            }
            return all.iterator();
        } finally {
            lock.unlock();
        }
    }

    /** Moves out every queued task, whatever its priority (used on shutdown). */
    @Override
    public int drainTo(Collection<? super Runnable> c) {
        return drainTo(c, Integer.MAX_VALUE);
    }

    @Override
    public int drainTo(Collection<? super Runnable> c, int maxElements) {
        lock.lock();
        try {
            int n = 0;
            NetworkTaskManager.TaskPriority[] ps = NetworkTaskManager.TaskPriority.values();
            // Ignores the threshold and moves tasks from the highest priority down until
            // maxElements tasks have been moved.
            for (int i = ps.length - 1; i >= 0 && n < maxElements; i--) {
                ArrayDeque<Runnable> q = queues.get(ps[i]);
                while (!q.isEmpty() && n < maxElements) {
                    c.add(q.poll());
                    n++;
                }
            }
            return n;
        } finally {
            lock.unlock();
        }
    }
}
