package com.torletro.youcammakeup.jniproxy;

/**
 * The two landmarks of one ear.
 */
public class UIFaceEar {
    public UIFacePoint bottom = new UIFacePoint();
    public UIFacePoint top = new UIFacePoint();

    public UIFaceEar() {
    }

    /**
     * Copies every field; nested structs are copied too, so the copy shares nothing with other.
     */
    public UIFaceEar(UIFaceEar other) {
        bottom = new UIFacePoint(other.bottom);
        top = new UIFacePoint(other.top);
    }

    public static long getNativePointer(UIFaceEar obj) {
        return obj == null ? 0 : System.identityHashCode(obj);
    }

    public UIFacePoint getBottom() {
        return bottom;
    }

    public void setBottom(UIFacePoint value) {
        bottom = value == null ? null : new UIFacePoint(value);
    }

    public UIFacePoint getTop() {
        return top;
    }

    public void setTop(UIFacePoint value) {
        top = value == null ? null : new UIFacePoint(value);
    }

    public void delete() {
    }
}
