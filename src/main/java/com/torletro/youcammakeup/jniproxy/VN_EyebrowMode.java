/*
 * Maps the four eyebrow modes to the ints 0 to 3 in declaration order, and maps ints back. value,
 * getValue and swigValue expose the same number.
 */
package com.torletro.youcammakeup.jniproxy;

/**
 * Eyebrow rendering mode as the live engine numbers it.
 */
public enum VN_EyebrowMode {
    VN_EYEBROW_ORIGINAL_MODE(0),
    VN_EYEBROW_MATCH_MODE(1),
    VN_EYEBROW_ART_MODE(2),
    VN_EYEBROW_3D_MODE(3);

    public final int value;

    VN_EyebrowMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public int swigValue() {
        return value;
    }

    /**
     * Compares each constant's value with the argument. For example, 3 returns VN_EYEBROW_3D_MODE,
     * and an int with no match, such as 4, throws IllegalArgumentException. fromValue only
     * delegates here.
     */
    public static VN_EyebrowMode swigToEnum(int value) {
        for (VN_EyebrowMode e : values()) {
            if (e.value == value) {
                return e;
            }
        }
        throw new IllegalArgumentException("No enum " + VN_EyebrowMode.class + " with value " + value);
    }

    public static VN_EyebrowMode fromValue(int value) {
        return swigToEnum(value);
    }
}
