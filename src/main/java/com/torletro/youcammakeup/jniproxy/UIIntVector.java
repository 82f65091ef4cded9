package com.torletro.youcammakeup.jniproxy;

import java.util.ArrayList;
import java.util.List;

/**
 * A vector of ints passed to and from the makeup engine.
 */
public class UIIntVector {
    public final List<Integer> items = new ArrayList<>();

    public UIIntVector() {
    }

    public UIIntVector(long n) {
        reserve(n);
    }

    public static long getNativePointer(UIIntVector obj) {
        return obj == null ? 0 : System.identityHashCode(obj);
    }

    public long size() {
        return items.size();
    }

    public long capacity() {
        return Math.max(items.size(), capacity);
    }

    public long capacity;

    public void reserve(long n) {
        capacity = Math.max(capacity, n);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public void clear() {
        items.clear();
    }

    public void add(int x) {
        items.add(x);
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to size() - 1, as the native vector does.
     */
    public int get(int i) {
        return items.get(i);
    }

    public void set(int i, int val) {
        items.set(i, val);
    }

    public void delete() {
    }
}
