package com.torletro.youcammakeup.jniproxy;

/**
 * An integer point passed to and from the makeup engine.
 */
public class UIIntPoint {
    public int x;
    public int y;

    public UIIntPoint() {
    }

    /**
     * Copies every field; nested structs are copied too, so the copy shares nothing with other.
     */
    public UIIntPoint(UIIntPoint other) {
        x = other.x;
        y = other.y;
    }

    public static long getNativePointer(UIIntPoint obj) {
        return obj == null ? 0 : System.identityHashCode(obj);
    }

    public int getX() {
        return x;
    }

    public void setX(int value) {
        x = value;
    }

    public int getY() {
        return y;
    }

    public void setY(int value) {
        y = value;
    }

    public void delete() {
    }
}
