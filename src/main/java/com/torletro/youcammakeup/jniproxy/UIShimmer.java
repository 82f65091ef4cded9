/*
 * Holds four int shimmer settings of a lipstick as public fields, with getters and setters that
 * read and write them directly and check no range.
 */
package com.torletro.youcammakeup.jniproxy;

/**
 * Shimmer settings of a lipstick.
 */
public class UIShimmer {
    public int density;
    public int glow;
    public int granularity;
    public int intensity;

    public UIShimmer() {
    }

    /**
     * Copies every field; nested structs are copied too, so the copy shares nothing with other.
     */
    public UIShimmer(UIShimmer other) {
        density = other.density;
        glow = other.glow;
        granularity = other.granularity;
        intensity = other.intensity;
    }

    /**
     * Returns 0 for null, and otherwise the identity hash code, which stays fixed for the object's
     * life but does not depend on the four values.
     */
    public static long getNativePointer(UIShimmer obj) {
        return obj == null ? 0 : System.identityHashCode(obj);
    }

    public int getDensity() {
        return density;
    }

    public void setDensity(int value) {
        density = value;
    }

    public int getGlow() {
        return glow;
    }

    public void setGlow(int value) {
        glow = value;
    }

    public int getGranularity() {
        return granularity;
    }

    public void setGranularity(int value) {
        granularity = value;
    }

    public int getIntensity() {
        return intensity;
    }

    public void setIntensity(int value) {
        intensity = value;
    }

    public void delete() {
    }
}
