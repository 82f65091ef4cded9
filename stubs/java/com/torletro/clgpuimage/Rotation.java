package com.torletro.clgpuimage;

/**
 * Stand-in for the frame rotation enum of the CLGPUImage GL renderer library (not served).
 */
public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270;

    public int asInt() {
        return ordinal() * 90;
    }

    /** The degrees as a float uniform value. */
    public float toValue() {
        return asInt();
    }

    /**
     * The rotation of a number of degrees: 0, 90, 180, 270 (360 is 0 again).
     */
    public static Rotation fromInt(int degrees) {
        switch (degrees) {
            case 0:
            case 360:
                return NORMAL;
            case 90:
                return ROTATION_90;
            case 180:
                return ROTATION_180;
            case 270:
                return ROTATION_270;
            default:
                throw new IllegalStateException(degrees + " is an unknown rotation");
        }
    }
}
