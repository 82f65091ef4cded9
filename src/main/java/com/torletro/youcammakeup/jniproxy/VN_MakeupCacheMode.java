/*
 * Is a two-state switch: 0 for no cache and 1 for enabled, with conversions between constant and
 * int. The int accessors all return value.
 */
package com.torletro.youcammakeup.jniproxy;

/**
 * Whether the photo engine caches intermediate makeup layers.
 */
public enum VN_MakeupCacheMode {
    VN_MAKEUP_CACHE_NONE(0),
    VN_MAKEUP_CACHE_ENABLED(1);

    public final int value;

    VN_MakeupCacheMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public int swigValue() {
        return value;
    }

    /**
     * Any int but 0 or 1 throws IllegalArgumentException. A nonzero value such as 2 is therefore
     * rejected and does not map to ENABLED.
     */
    public static VN_MakeupCacheMode swigToEnum(int value) {
        for (VN_MakeupCacheMode e : values()) {
            if (e.value == value) {
                return e;
            }
        }
        throw new IllegalArgumentException("No enum " + VN_MakeupCacheMode.class + " with value " + value);
    }

    public static VN_MakeupCacheMode fromValue(int value) {
        return swigToEnum(value);
    }
}
