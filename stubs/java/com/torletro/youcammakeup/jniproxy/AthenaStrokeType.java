package com.torletro.youcammakeup.jniproxy;

/**
 * Stand-in for the native Athena stroke engine's stroke-type enum proxy: a brush stroke adds to
 * the foreground mask or erases from it.
 */
public enum AthenaStrokeType {
    ATN_FOREGROUND,
    ATN_BACKGROUND,
    ATN_ERASER;

    public final int swigValue() {
        return ordinal();
    }
}
