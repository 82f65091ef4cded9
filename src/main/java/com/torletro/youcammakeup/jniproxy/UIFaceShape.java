package com.torletro.youcammakeup.jniproxy;

/**
 * Two face outline landmarks of one side.
 */
public class UIFaceShape {
    public UIFacePoint shape1 = new UIFacePoint();
    public UIFacePoint shape2 = new UIFacePoint();
    public UIFacePoint top = new UIFacePoint();
    public UIFacePoint bottom = new UIFacePoint();

    public UIFaceShape() {
    }

    /**
     * Copies every field; nested structs are copied too, so the copy shares nothing with other.
     */
    public UIFaceShape(UIFaceShape other) {
        shape1 = new UIFacePoint(other.shape1);
        shape2 = new UIFacePoint(other.shape2);
        top = new UIFacePoint(other.top);
        bottom = new UIFacePoint(other.bottom);
    }

    public static long getNativePointer(UIFaceShape obj) {
        return obj == null ? 0 : System.identityHashCode(obj);
    }

    public UIFacePoint getShape1() {
        return shape1;
    }

    public void setShape1(UIFacePoint value) {
        shape1 = value == null ? null : new UIFacePoint(value);
    }

    public UIFacePoint getShape2() {
        return shape2;
    }

    public void setShape2(UIFacePoint value) {
        shape2 = value == null ? null : new UIFacePoint(value);
    }

    public void delete() {
    }

    // The jaw line's two points as BeautifierManager names them.
    public UIFacePoint getUpper() {
        return getShape1();
    }

    public UIFacePoint getLower() {
        return getShape2();
    }
}
