/*
 * Holds one eye's five landmark points as mutable fields, each starting as its own default point.
 * The copy constructor and the setters store copies, and the getters return the stored point, so
 * edits made through a getter reach this eye.
 */
package com.torletro.youcammakeup.jniproxy;

/**
 * The five landmarks of one eye.
 */
public class UIFaceEye {
    public UIFacePoint bottom = new UIFacePoint();
    public UIFacePoint center = new UIFacePoint();
    public UIFacePoint left = new UIFacePoint();
    public UIFacePoint right = new UIFacePoint();
    public UIFacePoint top = new UIFacePoint();

    public UIFaceEye() {
    }

    /**
     * Copies every field; nested structs are copied too, so the copy shares nothing with other.
     */
    public UIFaceEye(UIFaceEye other) {
        // Throws NullPointerException if other, or any point inside it, is null.
        bottom = new UIFacePoint(other.bottom);
        center = new UIFacePoint(other.center);
        left = new UIFacePoint(other.left);
        right = new UIFacePoint(other.right);
        top = new UIFacePoint(other.top);
    }

    public static long getNativePointer(UIFaceEye obj) {
        return obj == null ? 0 : System.identityHashCode(obj);
    }

    /**
     * Returns the stored point, not a copy.
     */
    public UIFacePoint getBottom() {
        return bottom;
    }

    /**
     * A null value leaves the field null, and a later copy of this eye then fails with
     * NullPointerException.
     */
    public void setBottom(UIFacePoint value) {
        bottom = value == null ? null : new UIFacePoint(value);
    }

    public UIFacePoint getCenter() {
        return center;
    }

    public void setCenter(UIFacePoint value) {
        center = value == null ? null : new UIFacePoint(value);
    }

    public UIFacePoint getLeft() {
        return left;
    }

    public void setLeft(UIFacePoint value) {
        left = value == null ? null : new UIFacePoint(value);
    }

    public UIFacePoint getRight() {
        return right;
    }

    public void setRight(UIFacePoint value) {
        right = value == null ? null : new UIFacePoint(value);
    }

    public UIFacePoint getTop() {
        return top;
    }

    public void setTop(UIFacePoint value) {
        top = value == null ? null : new UIFacePoint(value);
    }

    /**
     * The body is empty, so no state changes.
     */
    public void delete() {
    }
}
