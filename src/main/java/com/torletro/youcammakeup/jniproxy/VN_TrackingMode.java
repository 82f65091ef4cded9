/*
 * Maps image tracking to 0 and video tracking to 1, and maps those ints back. value, getValue and
 * swigValue give the same number.
 */
package com.torletro.youcammakeup.jniproxy;

/**
 * Face tracking mode of the live engine: single images or a video stream.
 */
public enum VN_TrackingMode {
    VN_IMAGE_TRACKING_MODE(0),
    VN_VIDEO_TRACKING_MODE(1);

    public final int value;

    VN_TrackingMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public int swigValue() {
        return value;
    }

    /**
     * Walks values() looking for a matching value. For example, 1 yields VN_VIDEO_TRACKING_MODE,
     * and an unmatched int throws IllegalArgumentException whose message names the class and the
     * value.
     */
    public static VN_TrackingMode swigToEnum(int value) {
        for (VN_TrackingMode e : values()) {
            if (e.value == value) {
                return e;
            }
        }
        throw new IllegalArgumentException("No enum " + VN_TrackingMode.class + " with value " + value);
    }

    public static VN_TrackingMode fromValue(int value) {
        return swigToEnum(value);
    }
}
