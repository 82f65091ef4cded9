package app.util;

import androidx.annotation.NonNull;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Utilities for concatenating a list of lists into a single list.
 */
public final class ConcatLists {

  /**
   * Returns a {@code List} representing the concatenation of all elements in the provided {@code lists}.
   *
   * @param lists a {@code List} of {@code List}s
   */
  public static <E> List<E> concat(Iterable<? extends List<? extends E>> lists) {
    // A view, not a copy: changes to the inner lists show through, and set and add throw
    // UnsupportedOperationException.
    return new ConcatList<E>(lists);
  }

  /**
   * Returns a {@code List} representing the concatenation of all elements in the provided {@code lists}.
   *
   * @param lists an array of {@code List}s which should be concatenated
   */
  @SafeVarargs
  public static <E> List<E> concatVarargs(List<? extends E>... lists) {
    return concat(Arrays.asList(lists));
  }

  public static class ConcatList<E> extends AbstractList<E> {

    /**
     * The iterable is walked on every get and size, so it must be iterable repeatedly.
     */
    public final Iterable<? extends List<? extends E>> lists;

    public ConcatList(Iterable<? extends List<? extends E>> lists) {
      this.lists = lists;
    }

    @Override
    public E get(int index) {
      if (index < 0) {
        throw new IndexOutOfBoundsException("Invalid index " + index);
      }

      int offset = 0;

      for (List<? extends E> list : lists) {
        // Empty lists are skipped since nextOffset equals offset. Example: sizes 2, 0, 3: index 3
        // maps to index 1 of the third list.
        int nextOffset = offset + list.size();
        if (index < nextOffset) {
          return list.get(index - offset);
        }
        offset = nextOffset;
      }

      // Here offset equals the total size.
      throw new IndexOutOfBoundsException("Invalid index " + index + ", size is " + offset);
    }

    @Override
    public int size() {
      // Recomputed on every call, in time linear in the number of lists.
      int length = 0;
      for (List<? extends E> list : lists) {
        length += list.size();
      }
      return length;
    }

    @NonNull
    @Override
    public Iterator<E> iterator() {
      return new Iterables2.ConcatIterator<>(lists);
    }
  }
}
