package com.torletro.youcammakeup.jniproxy;

import java.util.ArrayList;
import java.util.List;

/**
 * A vector of integer points passed to and from the makeup engine.
 */
public class UIIntPointVector {
    public final List<UIIntPoint> items = new ArrayList<>();

    public UIIntPointVector() {
    }

    public UIIntPointVector(long n) {
        reserve(n);
    }

    public static long getNativePointer(UIIntPointVector obj) {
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

    public void add(UIIntPoint x) {
        items.add(x);
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to size() - 1, as the native vector does.
     */
    public UIIntPoint get(int i) {
        return items.get(i);
    }

    public void set(int i, UIIntPoint val) {
        items.set(i, val);
    }

    public void delete() {
    }
}
