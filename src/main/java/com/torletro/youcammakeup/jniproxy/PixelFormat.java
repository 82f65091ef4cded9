package com.torletro.youcammakeup.jniproxy;

/**
 * Pixel layout of an image buffer.
 */
public enum PixelFormat {
    Format8bppGray(0),
    Format32bppRGBA(1),
    Format32bppBGRA(2);

    public final int value;

    PixelFormat(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public int swigValue() {
        return value;
    }

    public static PixelFormat swigToEnum(int value) {
        for (PixelFormat e : values()) {
            if (e.value == value) {
                return e;
            }
        }
        throw new IllegalArgumentException("No enum " + PixelFormat.class + " with value " + value);
    }

    public static PixelFormat fromValue(int value) {
        return swigToEnum(value);
    }

    public int bytesPerPixel() {
        return this == Format8bppGray ? 1 : 4;
    }
}
