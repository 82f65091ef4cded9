/*
 * Maps the two wig colouring modes to the ints 0 and 1 and back again. value, getValue and
 * swigValue all return the same int.
 */
package com.torletro.youcammakeup.jniproxy;

/**
 * How a wig is coloured.
 */
public enum UIWigColoringMode {
    WIG_COLORING_ORIGINAL(0),
    WIG_COLORING_RECOLOR(1);

    public final int value;

    UIWigColoringMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public int swigValue() {
        return value;
    }

    /**
     * Scans values() in order. An int with no matching constant, such as 2, throws
     * IllegalArgumentException instead of returning null.
     */
    public static UIWigColoringMode swigToEnum(int value) {
        for (UIWigColoringMode e : values()) {
            if (e.value == value) {
                return e;
            }
        }
        throw new IllegalArgumentException("No enum " + UIWigColoringMode.class + " with value " + value);
    }

    public static UIWigColoringMode fromValue(int value) {
        return swigToEnum(value);
    }
}
