package com.torletro.youcammakeup.jniproxy;

/**
 * The landmarks of one face in the form the sticker renderer takes.
 */
public class UIMakeupLiveFaceAlignData {
    public float[] points;

    public UIMakeupLiveFaceAlignData() {
    }

    /**
     * Copies every field; nested structs are copied too, so the copy shares nothing with other.
     */
    public UIMakeupLiveFaceAlignData(UIMakeupLiveFaceAlignData other) {
        points = other.points == null ? null : other.points.clone();
    }

    public static long getNativePointer(UIMakeupLiveFaceAlignData obj) {
        return obj == null ? 0 : System.identityHashCode(obj);
    }

    public float[] getPoints() {
        return points;
    }

    public void setPoints(float[] value) {
        points = value;
    }

    public void delete() {
    }
}
