/*
 * Holds the nose's five landmark points as mutable fields, each starting as its own default point.
 * The copy constructor and the setters store copies, while the getters return the live stored
 * point.
 */
package com.torletro.youcammakeup.jniproxy;

/**
 * The five nose landmarks.
 */
public class UIFaceNose {
    public UIFacePoint bottom = new UIFacePoint();
    public UIFacePoint bridge = new UIFacePoint();
    public UIFacePoint left = new UIFacePoint();
    public UIFacePoint right = new UIFacePoint();
    public UIFacePoint top = new UIFacePoint();

    public UIFaceNose() {
    }

    /**
     * Copies every field; nested structs are copied too, so the copy shares nothing with other.
     */
    public UIFaceNose(UIFaceNose other) {
        // A null other, or a null point in other, throws NullPointerException partway through the
        // copy.
        bottom = new UIFacePoint(other.bottom);
        bridge = new UIFacePoint(other.bridge);
        left = new UIFacePoint(other.left);
        right = new UIFacePoint(other.right);
        top = new UIFacePoint(other.top);
    }

    /**
     * Returns 0 for null and otherwise the identity hash code, which does not reflect the point
     * values.
     */
    public static long getNativePointer(UIFaceNose obj) {
        return obj == null ? 0 : System.identityHashCode(obj);
    }

    public UIFacePoint getBottom() {
        return bottom;
    }

    /**
     * The argument is copied, so the caller's point stays separate from this nose. Null is stored
     * as is, and a later copy of this nose then throws NullPointerException.
     */
    public void setBottom(UIFacePoint value) {
        bottom = value == null ? null : new UIFacePoint(value);
    }

    public UIFacePoint getBridge() {
        return bridge;
    }

    public void setBridge(UIFacePoint value) {
        bridge = value == null ? null : new UIFacePoint(value);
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
     * The body is empty, so the nose keeps its points.
     */
    public void delete() {
    }
}
