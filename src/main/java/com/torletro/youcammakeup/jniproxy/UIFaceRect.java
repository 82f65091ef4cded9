package com.torletro.youcammakeup.jniproxy;

/**
 * A detected face rectangle in image pixels.
 */
public class UIFaceRect {
    public int left;
    public int top;
    public int right;
    public int bottom;

    public UIFaceRect() {
    }

    /**
     * Copies every field; nested structs are copied too, so the copy shares nothing with other.
     */
    public UIFaceRect(UIFaceRect other) {
        left = other.left;
        top = other.top;
        right = other.right;
        bottom = other.bottom;
    }

    public static long getNativePointer(UIFaceRect obj) {
        return obj == null ? 0 : System.identityHashCode(obj);
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int value) {
        left = value;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int value) {
        top = value;
    }

    public int getRight() {
        return right;
    }

    public void setRight(int value) {
        right = value;
    }

    public int getBottom() {
        return bottom;
    }

    public void setBottom(int value) {
        bottom = value;
    }

    public void delete() {
    }
}
