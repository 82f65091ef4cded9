package com.torletro.youcammakeup.jniproxy;

/**
 * The iris radius the engine measured for one eye.
 */
public class UIIrisRadius {
    public float radius;

    public UIIrisRadius() {
    }

    /**
     * Copies every field; nested structs are copied too, so the copy shares nothing with other.
     */
    public UIIrisRadius(UIIrisRadius other) {
        radius = other.radius;
    }

    public static long getNativePointer(UIIrisRadius obj) {
        return obj == null ? 0 : System.identityHashCode(obj);
    }

    public float getRadius() {
        return radius;
    }

    public float getValue() {
        return radius;
    }

    public void setRadius(float value) {
        radius = value;
    }

    public void delete() {
    }
}
