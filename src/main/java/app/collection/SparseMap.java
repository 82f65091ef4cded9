package app.collection;

import androidx.annotation.Nullable;

/**
 * Maps integer keys to objects. Keys are kept sorted in an array and looked up
 * with a binary search. Removed entries are only marked as deleted and are
 * compacted lazily by {@link #gc()}.
 *
 * <p>It is possible to iterate over the items in this container using
 * {@link #keyAt(int)} and {@link #valueAt(int)}. Iterating over the keys using
 * <code>keyAt(int)</code> with ascending values of the index will return the
 * keys in ascending order, or the values corresponding to the keys in ascending
 * order in the case of <code>valueAt(int)</code>.</p>
 */
public class SparseMap<E> implements Cloneable {
    /**
     * Sentinel for a removed slot. It is compared by identity, so it cannot clash with any stored
     * value, null included, and all instances share it.
     */
    public static final Object deleted = new Object();
    public boolean garbage = false;

    /**
     * Creates a new SparseMap containing no mappings.
     */
    public SparseMap() {
        this(10);
    }

    /**
     * Creates a new SparseMap containing no mappings that will not
     * require any additional memory allocation to store the specified
     * number of mappings.  If you supply an initial capacity of 0, the
     * map shares empty arrays instead of allocating new ones.
     */
    public SparseMap(int initialCapacity) {
        // With capacity 0, the first put or append grows the arrays because size >= keys.length.
        if (initialCapacity == 0) {
            keys = ContainerHelpers.EMPTY_INTS;
            values = ContainerHelpers.EMPTY_OBJECTS;
        } else {
            int arraySize = ContainerHelpers.idealIntArraySize(initialCapacity);
            keys = new int[arraySize];
            values = new Object[arraySize];
        }
    }

    /**
     * @return A copy of this map with its own key and value arrays. The keys and values
     * within the returned map are not new objects, these are the same object references
     * as the original.
     *
     * @see Object#clone()
     */
    @Override
    public SparseMap<E> clone() {
        SparseMap<E> clone;
        try {
            // super.clone copies size and garbage as they are. The arrays are then cloned so slot
            // changes in one map do not show in the other.
            clone = (SparseMap<E>) super.clone();
            clone.keys = keys.clone();
            clone.values = values.clone();
        } catch (CloneNotSupportedException cnse) {
            throw new AssertionError(cnse);
        }
        return clone;
    }

    /**
     * Gets the Object mapped from the specified key, or <code>null</code>
     * if no such mapping has been made.
     */
    @Nullable
    public E get(int key) {
        return get(key, null);
    }

    /**
     * Gets the Object mapped from the specified key, or the specified Object
     * if no such mapping has been made.
     */
    public E get(int key, E valueIfKeyNotFound) {
        // No compaction needed here, because deleted slots keep their keys; the deleted check
        // filters them out.
        int i = ContainerHelpers.binarySearch(keys, size, key);
        if (i < 0 || values[i] == deleted) {
            return valueIfKeyNotFound;
        } else {
            return (E) values[i];
        }
    }

    /**
     * Removes the mapping at the given index.
     */
    public void removeAt(int index) {
        // Marking an already deleted slot again changes nothing.
        if (values[index] != deleted) {
            values[index] = deleted;
            garbage = true;
        }
    }

    /**
     * Compacts the arrays by dropping the entries marked as deleted.
     */
    public final void gc() {
        // Two-index compaction: i reads and o writes, and order is kept so keys stay sorted.
        // Example: values [a, deleted, b], size 3 becomes [a, b, null], size 2.
        int n = size;
        int o = 0;
        int[] keys = this.keys;
        Object[] values = this.values;

        for (int i = 0; i < n; i++) {
            Object val = values[i];

            if (val != deleted) {
                if (i != o) {
                    keys[o] = keys[i];
                    values[o] = val;
                    // Clears the vacated slot so the array holds no extra reference to the moved
                    // value.
                    values[i] = null;
                }

                o++;
            }
        }

        garbage = false;
        size = o;
    }

    /**
     * Returns the number of key-value mappings that this map
     * currently stores.
     */
    public int size() {
        // Methods that expose indices or counts compact first, so index i counts only live
        // entries.
        if (garbage) {
            gc();
        }

        return size;
    }

    /**
     * Given an index in the range <code>0...size()-1</code>, returns
     * the key from the <code>index</code>th key-value mapping that this
     * map stores.
     *
     * <p>The keys corresponding to indices in ascending order are guaranteed to
     * be in ascending order, e.g., <code>keyAt(0)</code> will return the
     * smallest key and <code>keyAt(size()-1)</code> will return the largest
     * key.</p>
     */
    public int keyAt(int index) {
        if (garbage) {
            gc();
        }

        return keys[index];
    }

    /**
     * Given an index in the range <code>0...size()-1</code>, returns
     * the value from the <code>index</code>th key-value mapping that this
     * map stores.
     *
     * <p>The values corresponding to indices in ascending order are guaranteed
     * to be associated with keys in ascending order, e.g.,
     * <code>valueAt(0)</code> will return the value associated with the
     * smallest key and <code>valueAt(size()-1)</code> will return the value
     * associated with the largest key.</p>
     */
    public E valueAt(int index) {
        if (garbage) {
            gc();
        }

        return (E) values[index];
    }

    /**
     * @return The index of the given key in the list of keys, found with a binary search.
     * A negative number indicates that the key was not found.
     */
    public int indexOfKey(int key) {
        if (garbage) {
            gc();
        }

        return ContainerHelpers.binarySearch(keys, size, key);
    }

    /**
     * Returns an index for which {@link #valueAt} would return the
     * specified value, or a negative number if no keys map to the
     * specified value.
     * Beware that this is a linear search, unlike lookups by key,
     * and that multiple keys can map to the same value and this will
     * find only one of them.
     * Note also that unlike most collections' {@code indexOf} methods,
     * this method compares values using {@code ==} rather than {@code equals}.
     */
    public int indexOfValue(E value) {
        if (garbage) {
            gc();
        }

        for (int i = 0; i < size; i++)
            if (values[i] == value)
                return i;

        return -1;
    }

    /**
     * Removes all key-value mappings from this map.
     */
    public void clear() {
        int n = size;
        Object[] values = this.values;

        // Only values are nulled to drop references. The old keys become unreachable once size is
        // 0, and capacity is kept.
        for (int i = 0; i < n; i++) {
            values[i] = null;
        }

        size = 0;
        garbage = false;
    }

    /**
     * Puts a key/value pair into the array, optimizing for the case where
     * the key is greater than all existing keys in the array.
     */
    public void append(int key, E value) {
        // The fast path applies only when key is strictly above the last key. Equal or smaller
        // keys go through put, which keeps the order and replaces existing keys.
        if (size != 0 && key <= keys[size - 1]) {
            put(key, value);
            return;
        }

        if (garbage && size >= keys.length) {
            gc();
        }

        int pos = size;
        if (pos >= keys.length) {
            int n = ContainerHelpers.idealIntArraySize(pos + 1);

            int[] nkeys = new int[n];
            Object[] nvalues = new Object[n];

            System.arraycopy(keys, 0, nkeys, 0, keys.length);
            System.arraycopy(values, 0, nvalues, 0, values.length);

            keys = nkeys;
            values = nvalues;
        }

        keys[pos] = key;
        values[pos] = value;
        size = pos + 1;
    }

    /**
     * {@inheritDoc}
     *
     * <p>This implementation composes a string by iterating over its mappings. If
     * this map contains itself as a value, the string "(this Map)"
     * will appear in its place.
     */
    @Override
    public String toString() {
        if (size() <= 0) {
            return "{}";
        }

        StringBuilder buffer = new StringBuilder(size * 28);
        buffer.append('{');
        for (int i = 0; i < size; i++) {
            if (i > 0) {
                buffer.append(", ");
            }
            int key = keyAt(i);
            buffer.append(key);
            buffer.append('=');
            Object value = valueAt(i);
            // The identity check stops endless recursion when the map contains itself.
            if (value != this) {
                buffer.append(value);
            } else {
                buffer.append("(this Map)");
            }
        }
        buffer.append('}');
        return buffer.toString();
    }

    /**
     * Adds a mapping from the specified key to the specified value,
     * replacing the previous mapping from the specified key if there
     * was one.
     */
    public void put(int key, E value) {
        // A miss returns the complement of the insertion point. Example: keys [2, 5], size 2, key
        // 4 gives ~1, so pos becomes 1.
        int pos = ContainerHelpers.binarySearch(keys, size, key);
        if (pos >= 0) {
            values[pos] = value;
            return;
        }

        pos = ~pos;

        // Reuses a deleted slot at the insertion point without shifting. Order holds because the
        // new key sits between keys[pos-1] and keys[pos]. garbage stays as it was.
        if (pos < size && values[pos] == deleted) {
            keys[pos] = key;
            values[pos] = value;
            return;
        }

        // Compacts only when the arrays are full, which may free room without growing them.
        if (garbage && size >= keys.length) {
            gc();

            // Search again because indices may have changed.
            pos = ~ContainerHelpers.binarySearch(keys, size, key);
        }

        if (size >= keys.length) {
            int n = ContainerHelpers.idealIntArraySize(size + 1);

            int[] nkeys = new int[n];
            Object[] nvalues = new Object[n];

            System.arraycopy(keys, 0, nkeys, 0, keys.length);
            System.arraycopy(values, 0, nvalues, 0, values.length);

            keys = nkeys;
            values = nvalues;
        }

        // Shifts the tail right by one to open pos.
        if (size - pos != 0) {
            System.arraycopy(keys, pos, keys, pos + 1, size - pos);
            System.arraycopy(values, pos, values, pos + 1, size - pos);
        }

        keys[pos] = key;
        values[pos] = value;
        size++;
    }

    /**
     * Rule: keys[0..size) is strictly ascending and values is parallel to it. A deleted slot keeps
     * its key, so binary search stays valid before gc().
     */
    public int[] keys;
    public Object[] values;
    public int size;
}
