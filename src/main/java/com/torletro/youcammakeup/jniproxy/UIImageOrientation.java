/*
 * Image orientations with the int code of each; fromValue(6) gives ImageRotate90 and fromValue(0)
 * gives ImageUnknownOrientation.
 */
package com.torletro.youcammakeup.jniproxy;

/**
 * Image orientation, numbered as the EXIF orientation tag, so values()[exif] is the matching constant.
 */
public enum UIImageOrientation {
    ImageUnknownOrientation(0),
    ImageRotate0(1),
    ImageRotate0Mirror(2),
    ImageRotate180(3),
    ImageRotate180Mirror(4),
    ImageRotate90Mirror(5),
    ImageRotate90(6),
    ImageRotate270Mirror(7),
    ImageRotate270(8);

    public final int value;

    UIImageOrientation(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public int swigValue() {
        return value;
    }

    public static UIImageOrientation swigToEnum(int value) {
        // The scan compares codes rather than indexing values(), so it still works if the
        // constants are reordered; an unknown code such as 9 falls through to the throw.
        for (UIImageOrientation e : values()) {
            if (e.value == value) {
                return e;
            }
        }
        throw new IllegalArgumentException("No enum " + UIImageOrientation.class + " with value " + value);
    }

    public static UIImageOrientation fromValue(int value) {
        return swigToEnum(value);
    }
}
