/*
 * Two hair dye modes mapped to the fixed ints 0 and 1; swigToEnum, and fromValue through it, turn
 * an int back into its mode.
 */
package com.torletro.youcammakeup.jniproxy;

/**
 * Hair dye rendering mode.
 */
public enum UIPeltaRelMode {
    HAIR_DYE_GENERIC_MODE(0),
    HAIR_DYE_SALON_MODE(1);

    public final int value;

    UIPeltaRelMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public int swigValue() {
        return value;
    }

    public static UIPeltaRelMode swigToEnum(int value) {
        // Scans both constants in order; any other int, such as 2, throws
        // IllegalArgumentException.
        for (UIPeltaRelMode e : values()) {
            if (e.value == value) {
                return e;
            }
        }
        throw new IllegalArgumentException("No enum " + UIPeltaRelMode.class + " with value " + value);
    }

    public static UIPeltaRelMode fromValue(int value) {
        return swigToEnum(value);
    }
}
