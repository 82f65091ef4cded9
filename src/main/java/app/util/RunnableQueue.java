package app.util;

import androidx.annotation.NonNull;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

/**
 * Thread safety is NOT provided, clients must provide their own synchronization.
 */
public final class RunnableQueue {
  /**
   * Entries are kept in enqueue order; the last entry is the newest.
   */
  public final Deque<Entry> entries = new ArrayDeque<>();

  public interface Matcher {
    boolean matches(@NonNull Entry entry);
  }

  /**
   * Ids grow by one per enqueue and are never reused; past Integer.MAX_VALUE they wrap to negative
   * values.
   */
  public int nextId;

  /**
   * @param runnable the runnable to queue
   * @return a unique id which can be used to remove the enqueued runnable
   */
  public int enqueue(@NonNull Runnable runnable) {
    final int id = nextId++;
    entries.addLast(new Entry(com.google.common.base.Preconditions.checkNotNull(runnable), id));
    return id;
  }

  /**
   * Scans from newest to oldest and removes only the first match, so with duplicates the most
   * recent entry goes.
   */
  public final boolean removeMatching(Matcher matcher) {
    Iterator<Entry> i = entries.descendingIterator();
    while (i.hasNext()) {
      if (matcher.matches(i.next())) {
        i.remove();
        return true;
      }
    }
    return false;
  }

  /**
   * @return true if the RunnableQueue is empty
   */
  public boolean isEmpty() {
    return entries.isEmpty();
  }

  /**
   * Runs the last enqueued runnable and removes it from the queue.
   * @throws NoSuchElementException if the queue is empty
   */
  public void runLast() {
    // The entry is removed before it runs, so a runnable that throws is still gone, and one that
    // enqueues again is not run by this call.
    entries.removeLast().runnable.run();
  }

  /**
   * Removes an enqueued runnable matching the provided id.
   *
   * @param id the id of the runnable to remove
   * @return true if the runnable was removed, false if no runnable with the given id was found.
   */
  /** Whether a runnable with the id is still queued. */
  public boolean contains(final int id) {
    for (Entry entry : entries) {
      if (entry.id == id) {
        return true;
      }
    }
    return false;
  }

  public boolean removeById(final int id) {
    return removeMatching(new Matcher() {
      @Override
      public boolean matches(@NonNull Entry entry) {
        return entry.id == id;
      }
    });
  }

  public static class Entry {
    public final Runnable runnable;
    public final int id;

    public Entry(Runnable runnable, int id) {
      this.runnable = runnable;
      this.id = id;
    }

    @Override
    public String toString() {
      return "Entry [" +
          "mId=" + id +
          ", mRunnable=" + runnable +
          ']';
    }
  }
}
