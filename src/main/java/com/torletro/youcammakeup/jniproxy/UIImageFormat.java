/*
 * Encoded image formats with their int codes; swigToEnum and fromValue map 0, 1 or 2 back to
 * FORMAT_UNKNOWN, FORMAT_JPEG or FORMAT_PNG.
 */
package com.torletro.youcammakeup.jniproxy;

/**
 * Encoded image file format.
 */
public enum UIImageFormat {
    FORMAT_UNKNOWN(0),
    FORMAT_JPEG(1),
    FORMAT_PNG(2);

    public final int value;

    UIImageFormat(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public int swigValue() {
        return value;
    }

    public static UIImageFormat swigToEnum(int value) {
        for (UIImageFormat e : values()) {
            if (e.value == value) {
                return e;
            }
        }
        // Any other code throws; it is not mapped to FORMAT_UNKNOWN.
        throw new IllegalArgumentException("No enum " + UIImageFormat.class + " with value " + value);
    }

    public static UIImageFormat fromValue(int value) {
        return swigToEnum(value);
    }
}
