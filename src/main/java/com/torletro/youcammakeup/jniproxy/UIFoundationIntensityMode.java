/*
 * Names the two ways foundation intensity is applied, each with its int code; swigToEnum and
 * fromValue turn such a code back into a constant.
 */
package com.torletro.youcammakeup.jniproxy;

/**
 * How the foundation intensity is applied.
 */
public enum UIFoundationIntensityMode {
    FOUNDATION_INTENSITY_NORMAL(0),
    FOUNDATION_INTENSITY_COVERAGE(1);

    public final int value;

    UIFoundationIntensityMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public int swigValue() {
        return value;
    }

    public static UIFoundationIntensityMode swigToEnum(int value) {
        for (UIFoundationIntensityMode e : values()) {
            if (e.value == value) {
                return e;
            }
        }
        // Any code other than 0 or 1 ends here, e.g. fromValue(2) throws rather than returning
        // null.
        throw new IllegalArgumentException("No enum " + UIFoundationIntensityMode.class + " with value " + value);
    }

    public static UIFoundationIntensityMode fromValue(int value) {
        return swigToEnum(value);
    }
}
