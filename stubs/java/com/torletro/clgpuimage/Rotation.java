package com.torletro.clgpuimage;

/**
 * Stand-in for the frame rotation enum of the CLGPUImage GL renderer library (not served).
 */
public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270;

    public int asInt() {
        return ordinal() * 90;
    }
}
