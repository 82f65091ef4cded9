package com.torletro.youcammakeup.jniproxy;

import java.util.ArrayList;
import java.util.List;

/**
 * A vector of face art colour settings passed to the makeup engine.
 */
public class UIFaceTattooColorVector {
    public final List<UIFaceTattooColor> items = new ArrayList<>();

    public UIFaceTattooColorVector() {
    }

    public UIFaceTattooColorVector(long n) {
        reserve(n);
    }

    public static long getNativePointer(UIFaceTattooColorVector obj) {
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

    public void add(UIFaceTattooColor x) {
        items.add(x);
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to size() - 1, as the native vector does.
     */
    public UIFaceTattooColor get(int i) {
        return items.get(i);
    }

    public void set(int i, UIFaceTattooColor val) {
        items.set(i, val);
    }

    public void delete() {
    }
}
