/*
 * Holds the forehead's center, left and right points, each starting as its own default point.
 * Setters and the copy constructor store copies, and getMiddle/setMiddle are a second name for the
 * center accessors.
 */
package com.torletro.youcammakeup.jniproxy;

/**
 * The three forehead landmarks.
 */
public class UIFaceForehead {
    public UIFacePoint center = new UIFacePoint();
    public UIFacePoint left = new UIFacePoint();
    public UIFacePoint right = new UIFacePoint();

    public UIFaceForehead() {
    }

    /**
     * Copies every field; nested structs are copied too, so the copy shares nothing with other.
     */
    public UIFaceForehead(UIFaceForehead other) {
        // A null other, or a null point in other, throws NullPointerException.
        center = new UIFacePoint(other.center);
        left = new UIFacePoint(other.left);
        right = new UIFacePoint(other.right);
    }

    public static long getNativePointer(UIFaceForehead obj) {
        return obj == null ? 0 : System.identityHashCode(obj);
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

    public void delete() {
    }

    /**
     * Both aliases go through the center accessors, so setMiddle copies its argument and getMiddle
     * returns the live center point.
     */
    public UIFacePoint getMiddle() { return getCenter(); }
    public void setMiddle(UIFacePoint value) { setCenter(value); }
}
