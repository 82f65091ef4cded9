package com.torletro.youcammakeup.jniproxy;

/**
 * The contour intensities the engine recommends for a face.
 */
public class UIRecommendFaceContour {
    public UIIntVector intensities = new UIIntVector();

    public UIRecommendFaceContour() {
    }

    /**
     * Copies every field; nested structs are copied too, so the copy shares nothing with other.
     */
    public UIRecommendFaceContour(UIRecommendFaceContour other) {
        intensities = new UIIntVector();
        UILookParameters.copy(other.intensities, intensities);
    }

    public static long getNativePointer(UIRecommendFaceContour obj) {
        return obj == null ? 0 : System.identityHashCode(obj);
    }

    public UIIntVector getIntensities() {
        return intensities;
    }

    public void setIntensities(UIIntVector value) {
        intensities = value;
    }

    public void delete() {
    }
}
