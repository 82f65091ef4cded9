/*
 * Maps eyebrow modes to and from their integer codes. getValue and swigValue read the code, and
 * swigToEnum and fromValue look a code up and reject any code no constant carries.
 */
package com.torletro.youcammakeup.jniproxy;

/**
 * Eyebrow rendering mode as the photo settings number it.
 */
public enum UIEyebrowMode {
    EYEBROW_ORIGINAL_MODE(0),
    EYEBROW_MATCH_MODE(1),
    EYEBROW_ART_MODE(2),
    EYEBROW_3D_MODE(3);

    public final int value;

    UIEyebrowMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public int swigValue() {
        return value;
    }

    /**
     * Scans values() in declaration order. For example, 3 matches EYEBROW_3D_MODE, while 4 or -1
     * matches nothing and throws IllegalArgumentException.
     */
    public static UIEyebrowMode swigToEnum(int value) {
        for (UIEyebrowMode e : values()) {
            if (e.value == value) {
                return e;
            }
        }
        throw new IllegalArgumentException("No enum " + UIEyebrowMode.class + " with value " + value);
    }

    public static UIEyebrowMode fromValue(int value) {
        return swigToEnum(value);
    }
}
