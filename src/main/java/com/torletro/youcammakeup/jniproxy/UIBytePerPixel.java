/*
 * Pairs each pixel depth with its byte count, which value, getValue and swigValue return and
 * swigToEnum maps back.
 */
package com.torletro.youcammakeup.jniproxy;

/**
 * Bytes per pixel of a decoded image.
 */
public enum UIBytePerPixel {
    PIXEL_1BYTE(1),
    PIXEL_4BYTE(4);

    public final int value;

    UIBytePerPixel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public int swigValue() {
        return value;
    }

    /**
     * Only 1 and 4 are known: 4 gives PIXEL_4BYTE, and any other count, such as 3, throws
     * IllegalArgumentException.
     */
    public static UIBytePerPixel swigToEnum(int value) {
        for (UIBytePerPixel e : values()) {
            if (e.value == value) {
                return e;
            }
        }
        throw new IllegalArgumentException("No enum " + UIBytePerPixel.class + " with value " + value);
    }

    public static UIBytePerPixel fromValue(int value) {
        return swigToEnum(value);
    }
}
