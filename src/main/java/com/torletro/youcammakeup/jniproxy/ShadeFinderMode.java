/*
 * Maps the engine's integer shade finder modes to constants and back; getValue and swigValue both
 * return a constant's number.
 */
package com.torletro.youcammakeup.jniproxy;

/**
 * Shade finder mode of the live engine.
 */
public enum ShadeFinderMode {
    SHADE_FINDER_DISABLED(0),
    SHADE_FINDER_WITHOUT_CALIBRATION_V4(4);

    public final int value;

    ShadeFinderMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public int swigValue() {
        return value;
    }

    /**
     * A linear scan: 4 gives SHADE_FINDER_WITHOUT_CALIBRATION_V4, while an unlisted number such as
     * 1 throws IllegalArgumentException.
     */
    public static ShadeFinderMode swigToEnum(int value) {
        for (ShadeFinderMode e : values()) {
            if (e.value == value) {
                return e;
            }
        }
        throw new IllegalArgumentException("No enum " + ShadeFinderMode.class + " with value " + value);
    }

    public static ShadeFinderMode fromValue(int value) {
        return swigToEnum(value);
    }
}
