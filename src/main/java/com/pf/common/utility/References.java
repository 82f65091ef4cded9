package com.pf.common.utility;

import androidx.annotation.Nullable;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * Null-safe helpers for java.lang.ref references.
 */
public final class References {

    private References() {
    }

    /** A reference that holds nothing: get() returns null. */
    public static <T> Reference<T> empty() {
        return new WeakReference<>(null);
    }

    /** The referent, or null when the reference itself is null or its referent was collected. */
    @Nullable
    public static <T> T getReader(@Nullable Reference<? extends T> reference) {
        return reference == null ? null : reference.get();
    }
}
