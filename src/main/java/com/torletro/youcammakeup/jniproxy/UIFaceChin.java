package com.torletro.youcammakeup.jniproxy;

/**
 * The chin landmark.
 */
public class UIFaceChin {
    public UIFacePoint center = new UIFacePoint();

    public UIFaceChin() {
    }

    /**
     * Copies every field; nested structs are copied too, so the copy shares nothing with other.
     */
    public UIFaceChin(UIFaceChin other) {
        center = new UIFacePoint(other.center);
    }

    public static long getNativePointer(UIFaceChin obj) {
        return obj == null ? 0 : System.identityHashCode(obj);
    }

    public UIFacePoint getCenter() {
        return center;
    }

    public void setCenter(UIFacePoint value) {
        center = value == null ? null : new UIFacePoint(value);
    }

    public void delete() {
    }
}
