/*
 * Presents two queues as one BlockingQueue of download tasks: new work always enters pendingQueue,
 * ordered by each Task's sort key, while bindKey moves every task tagged with the bound key into
 * readyQueue, which every read method serves first. All public methods except snapshot lock on
 * this object, and the thread pool holds the same monitor while it updates its running-task set,
 * so key binding, cancellation and scheduling see one consistent state. Methods that add tasks
 * call notifyAll so threads waiting in take or the timed poll wake and recheck both queues.
 */
package download.queue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.collect.Iterators;
import com.google.common.primitives.Longs;
import com.pf.common.downloader.Task;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

import checks.Preconditions2;

public final class TaskQueue implements BlockingQueue<Runnable> {
    /**
     * Unbounded FIFO holding tasks of the bound key; only bindKey fills it.
     */
    public final BlockingQueue<Runnable> readyQueue;
    /**
     * Every newly added task lands here, ordered by sort key.
     */
    public final BlockingQueue<Runnable> pendingQueue;

    /**
     * Tag chosen by the last bindKey, compared by identity; null before the first bind and briefly
     * inside rebindKey.
     */
    @Nullable
    public Object currentKey;

    /**
     * Both queues grow as needed. initialCapacity sizes pendingQueue.
     */
    public TaskQueue(final int initialCapacity) {
        readyQueue = new LinkedBlockingQueue<>();
        // initialCapacity must be at least 1 or the PriorityBlockingQueue constructor throws
        // IllegalArgumentException; TaskThreadPool.create passes the thread count.
        pendingQueue = new PriorityBlockingQueue<>(initialCapacity, new Comparator<Runnable>() {
            @Override
            public int compare(final Runnable o1, final Runnable o2) {
                // Both sides are cast to Task, so every element must be a Task; smaller sort keys
                // come out first, e.g. keys 5 and 2 are polled as 2, then 5.
                return Longs.compare(((Task)o1).getSortKey(),((Task)o2).getSortKey());
            }
        });
    }

    @Override
    public synchronized boolean addAll(@NonNull final Collection<? extends Runnable> collection) {
        final boolean result = pendingQueue.addAll(collection);
        if (result) {
            notifyAll();
        }
        return result;
    }

    @Override
    public synchronized boolean add(final Runnable runnable) {
        // Tasks go to pendingQueue even when their tag is the bound key; they move to readyQueue
        // only at the next bindKey or rebindKey.
        final boolean result = pendingQueue.add(runnable);
        if (result) {
            notifyAll();
        }
        return result;
    }

    @Override
    public synchronized void clear() {
        readyQueue.clear();
        pendingQueue.clear();
    }

    @Override
    public synchronized Runnable element() {
        // When both queues are empty, pendingQueue.element throws NoSuchElementException, which
        // peek turns into null.
        if (!readyQueue.isEmpty()) {
            return readyQueue.element();
        }

        return pendingQueue.element();
    }

    @Override
    public synchronized int drainTo(@NonNull final Collection<? super Runnable> c) {
        // Ready tasks are added to c before pending ones, matching poll order at the head.
        return readyQueue.drainTo(c) + pendingQueue.drainTo(c);
    }

    public synchronized void bindKey(@NonNull final Object key, @NonNull final Iterable<Runnable> runningTasks) {
        Preconditions2.checkNotNull(key, "key == null");
        // Identity comparison: binding the key that is already bound does nothing, even if new
        // tasks for it are waiting in pendingQueue.
        if (key == this.currentKey) {
            return;
        }

        this.currentKey = key;

        // Returning every ready task to pendingQueue first means tasks of the previously bound key
        // lose their head start and compete by sort key again.
        readyQueue.drainTo(pendingQueue);

        Task task;
        for (final Iterator<Runnable> iter = pendingQueue.iterator(); iter.hasNext(); ) {
            task = (Task)iter.next();
            // Example: pending holds A tagged k1 and B tagged k2; bindKey(k2) leaves A pending and
            // moves B to readyQueue, so the next poll returns B.
            if (task.getTag() == key) {
                readyQueue.add(task);
                iter.remove();
            }
        }

        // Running tasks of other keys are asked to pause; the pool's afterExecute puts a task that
        // acknowledged the pause back into this queue.
        for (final Runnable runnable : runningTasks) {
            task = (Task)runnable;
            if (task.getTag() != key) {
                task.pause();
            }
        }
        // Wakes waiters, since readyQueue may now be non-empty.
        notifyAll();
    }

    public synchronized void rebindKey(@NonNull final Object key, @NonNull final Iterable<Runnable> runningTasks) {
        if (key != currentKey) {
            return;
        }
        // Clearing the key defeats bindKey's identity check, so the repartition runs and picks up
        // tasks of this key added to pendingQueue since the last bind.
        this.currentKey = null;
        this.bindKey(key, runningTasks);
    }

    @Override
    public synchronized boolean offer(@NonNull final Runnable runnable) {
        final boolean result = pendingQueue.offer(runnable);
        if (result) {
            notifyAll();
        }
        return result;
    }

    @Override
    public synchronized boolean offer(final Runnable runnable, final long timeout, @NonNull final TimeUnit unit) throws InterruptedException {
        // pendingQueue is unbounded, so this offer does not wait for space.
        final boolean result = pendingQueue.offer(runnable, timeout, unit);
        if (result) {
            notifyAll();
        }
        return result;
    }

    @Override
    public synchronized Runnable peek() {
        try {
            return this.element();
        } catch (NoSuchElementException e) {
            return null;
        }
    }

    @Override
    public synchronized Runnable poll() {
        // A ready task wins; pendingQueue is consulted only when readyQueue is empty.
        final Runnable head = readyQueue.poll();
        return head == null ? pendingQueue.poll() : head;
    }

    @Override
    public synchronized Runnable poll(final long timeout, @NonNull final TimeUnit unit) throws InterruptedException {
        final long timeoutNanos = unit.toNanos(timeout);
        // Absolute deadline in nanoseconds, so repeated waits never extend the total timeout.
        final long endTime = System.nanoTime() + timeoutNanos;
        // Keep trying to return items from readyQueue first
        while (readyQueue.isEmpty()) {
            if (!pendingQueue.isEmpty()) {
                // readyQueue is empty, but pendingQueue isn't.
                // Just immediately return the top item from pendingQueue
                return pendingQueue.poll();
            }
            long millis = endTime - System.nanoTime();
            // wait releases this monitor, letting adders run and wake it; the wait is floored at 1
            // ms because wait(0) would block with no limit, e.g. 400,000 ns left converts to 0 ms
            // and becomes 1.
            if (millis <= 0) {
                return null;
            }

            // Wait a moment for readyQueue to progress, then see what we have.
            //noinspection WaitWhileNotSynced
            this.wait(Math.max(1L, TimeUnit.MILLISECONDS.convert(millis, TimeUnit.NANOSECONDS)));
        }
        return readyQueue.poll();
    }

    @Override
    public synchronized void put(final Runnable e) throws InterruptedException {
        // Never blocks, as pendingQueue is unbounded.
        pendingQueue.put(e);
        notifyAll();
    }

    @Override
    public synchronized Runnable remove() {
        if (!readyQueue.isEmpty()) {
            return readyQueue.remove();
        }

        return pendingQueue.remove();
    }

    public synchronized Collection<Runnable> removeByKey(@NonNull final Object key, @NonNull final Iterable<Runnable> runningTasks) {
        // Collects each cancelled task once, in no particular order.
        final Collection<Runnable> tasks = new HashSet<>();
        Task task;
        for (final Iterator<Runnable> iter = this.pendingQueue.iterator(); iter.hasNext(); ) {
            task = (Task)iter.next();
            if (task.getTag() == key) {
                // Each queued task of the key is stopped and passed through syncBarrier before it
                // leaves the queue.
                task.stop();
                task.syncBarrier();
                tasks.add(task);
                iter.remove();
            }
        }

        for (final Iterator<Runnable> iter = this.readyQueue.iterator(); iter.hasNext(); ) {
            task = (Task)iter.next();
            if (task.getTag() == key) {
                task.stop();
                task.syncBarrier();
                tasks.add(task);
                iter.remove();
            }
        }

        // Running tasks of the key are stopped but stay in the pool's running set until
        // afterExecute removes them; only those not done after the barrier are reported.
        for (final Runnable runnable : runningTasks) {
            task = (Task)runnable;
            if (task.getTag() == key) {
                task.stop();
                task.syncBarrier();
                if (!task.isDone()) {
                    tasks.add(task);
                }
            }
        }
        return tasks;
    }

    @Override
    public synchronized Runnable take() throws InterruptedException {
        // Woken by notifyAll from the add, offer and put methods or bindKey; the loop rechecks, so
        // a wake-up with both queues empty waits again.
        while (isEmpty()) {
            //noinspection WaitWhileNotSynced
            this.wait();
        }
        return this.poll();
    }

    @NonNull
    @Override
    public synchronized Object[] toArray() {
        return snapshot().toArray();
    }

    @SuppressWarnings("AssignmentOrReturnOfFieldWithMutableType")
    public List<Runnable> snapshot() {
        // Copy listing ready tasks first, then pending ones.
        final List<Runnable>list=new ArrayList<>();
        list.addAll(readyQueue);
        list.addAll(pendingQueue);
        return list;
    }

    @Override
    public synchronized int drainTo(@NonNull final Collection<? super Runnable> c, final int maxElements) {
        final int drained = readyQueue.drainTo(c, maxElements);
        // Example: maxElements 5 with 3 ready tasks takes up to 2 pending ones; if readyQueue
        // alone supplies 5, pendingQueue is asked for 0.
        return drained + pendingQueue.drainTo(c, maxElements - drained);
    }

    @Override
    public synchronized boolean remove(final Object o) {
        // Short-circuit: the search stops at the first queue that held o, so at most one element
        // is removed.
        return readyQueue.remove(o) || pendingQueue.remove(o);
    }

    @NonNull
    @Override
    public synchronized <T> T[] toArray(@NonNull final T[] a) {
        return snapshot().toArray(a);
    }

    @Override
    public synchronized boolean contains(final Object o) {
        return readyQueue.contains(o) || pendingQueue.contains(o);
    }

    @Override
    public synchronized boolean containsAll(@NonNull final Collection<?> c) {
        return snapshot().containsAll(c);
    }

    @Override
    public synchronized boolean isEmpty() {
        return readyQueue.isEmpty() && pendingQueue.isEmpty();
    }

    @NonNull
    @Override
    public synchronized Iterator<Runnable> iterator() {
        // Live iterators over both queues, ready first, not a copy.
        return Iterators.concat(readyQueue.iterator(), pendingQueue.iterator());
    }

    @Override
    public synchronized int remainingCapacity() {
        // Both underlying queues are unbounded.
        return Integer.MAX_VALUE;
    }

    @Override
    public synchronized boolean removeAll(@NonNull final Collection<?> c) {
        // Non-short-circuit | so both queues are always processed; the result is true if either
        // changed.
        return readyQueue.removeAll(c) | pendingQueue.removeAll(c);
    }

    @Override
    public synchronized boolean retainAll(@NonNull final Collection<?> c) {
        return readyQueue.retainAll(c) | pendingQueue.retainAll(c);
    }

    @Override
    public synchronized int size() {
        return readyQueue.size() + pendingQueue.size();
    }
}
