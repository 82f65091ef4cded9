/*
 * Holds one eyebrow's four landmark points as mutable fields, each starting as a separate default
 * point. Setters and the copy constructor copy the points they receive, while getters return the
 * stored point.
 */
package com.torletro.youcammakeup.jniproxy;

/**
 * The four landmarks of one eyebrow.
 */
public class UIFaceBrow {
    public UIFacePoint left = new UIFacePoint();
    public UIFacePoint top = new UIFacePoint();
    public UIFacePoint right = new UIFacePoint();
    public UIFacePoint bottom = new UIFacePoint();

    public UIFaceBrow() {
    }

    /**
     * Copies every field; nested structs are copied too, so the copy shares nothing with other.
     */
    public UIFaceBrow(UIFaceBrow other) {
        // A null other, or a null point in other, throws NullPointerException here.
        left = new UIFacePoint(other.left);
        top = new UIFacePoint(other.top);
        right = new UIFacePoint(other.right);
        bottom = new UIFacePoint(other.bottom);
    }

    public static long getNativePointer(UIFaceBrow obj) {
        return obj == null ? 0 : System.identityHashCode(obj);
    }

    public UIFacePoint getLeft() {
        return left;
    }

    /**
     * A null value stores null, and copying this brow afterwards throws NullPointerException. Any
     * other value is copied, so the caller's point stays separate.
     */
    public void setLeft(UIFacePoint value) {
        left = value == null ? null : new UIFacePoint(value);
    }

    public UIFacePoint getTop() {
        return top;
    }

    public void setTop(UIFacePoint value) {
        top = value == null ? null : new UIFacePoint(value);
    }

    public UIFacePoint getRight() {
        return right;
    }

    public void setRight(UIFacePoint value) {
        right = value == null ? null : new UIFacePoint(value);
    }

    public UIFacePoint getBottom() {
        return bottom;
    }

    public void setBottom(UIFacePoint value) {
        bottom = value == null ? null : new UIFacePoint(value);
    }

    public void delete() {
    }
}
