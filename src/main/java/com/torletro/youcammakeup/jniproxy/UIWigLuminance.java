package com.torletro.youcammakeup.jniproxy;

/**
 * The luminance the engine suggests for a wig on the face.
 */
public class UIWigLuminance {
    public int luminance;

    public UIWigLuminance() {
    }

    /**
     * Copies every field; nested structs are copied too, so the copy shares nothing with other.
     */
    public UIWigLuminance(UIWigLuminance other) {
        luminance = other.luminance;
    }

    public static long getNativePointer(UIWigLuminance obj) {
        return obj == null ? 0 : System.identityHashCode(obj);
    }

    public int getLuminance() {
        return luminance;
    }

    public void setLuminance(int value) {
        luminance = value;
    }

    public void delete() {
    }
}
