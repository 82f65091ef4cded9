/*
 * Describes a rectangular region of an image by its top-left corner and its size, as ints set
 * through the four-argument constructor, the setters or the public fields.
 */
package com.torletro.youcammakeup.jniproxy;

/**
 * A region of an image in pixels.
 */
public class UIImageROI {
    /**
     * Unlike UIFaceRect, which stores right and bottom edges, this keeps a width and a height;
     * nothing checks that they are positive or that left plus width stays within int range.
     */
    public int left;
    public int top;
    public int width;
    public int height;

    public UIImageROI() {
    }

    /**
     * Copies every field; nested structs are copied too, so the copy shares nothing with other.
     */
    public UIImageROI(UIImageROI other) {
        left = other.left;
        top = other.top;
        width = other.width;
        height = other.height;
    }

    public static long getNativePointer(UIImageROI obj) {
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

    public int getWidth() {
        return width;
    }

    public void setWidth(int value) {
        width = value;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int value) {
        height = value;
    }

    public UIImageROI(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    public void delete() {
    }
}
