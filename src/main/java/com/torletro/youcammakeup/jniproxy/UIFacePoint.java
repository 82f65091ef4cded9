package com.torletro.youcammakeup.jniproxy;

/**
 * A face landmark in image coordinates, as the makeup engine reads and writes it.
 */
public class UIFacePoint {
    public float x;
    public float y;

    public UIFacePoint() {
    }

    /**
     * Copies every field; nested structs are copied too, so the copy shares nothing with other.
     */
    public UIFacePoint(UIFacePoint other) {
        x = other.x;
        y = other.y;
    }

    public static long getNativePointer(UIFacePoint obj) {
        return obj == null ? 0 : System.identityHashCode(obj);
    }

    public float getX() {
        return x;
    }

    public void setX(float value) {
        x = value;
    }

    public float getY() {
        return y;
    }

    public void setY(float value) {
        y = value;
    }

    public void delete() {
    }
}
