package com.torletro.youcammakeup.jniproxy;

/**
 * Rotation, scale and shift of an accessory or wig model on the photo.
 */
public class UITransform {
    public float rotation;
    public float scale;
    public float shiftX;
    public float shiftY;

    public UITransform() {
    }

    /**
     * Copies every field; nested structs are copied too, so the copy shares nothing with other.
     */
    public UITransform(UITransform other) {
        rotation = other.rotation;
        scale = other.scale;
        shiftX = other.shiftX;
        shiftY = other.shiftY;
    }

    public static long getNativePointer(UITransform obj) {
        return obj == null ? 0 : System.identityHashCode(obj);
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float value) {
        rotation = value;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float value) {
        scale = value;
    }

    public float getShiftX() {
        return shiftX;
    }

    public void setShiftX(float value) {
        shiftX = value;
    }

    public float getShiftY() {
        return shiftY;
    }

    public void setShiftY(float value) {
        shiftY = value;
    }

    public static UITransform copyOf(UITransform transform) {
        return transform == null ? null : new UITransform(transform);
    }

    public void delete() {
    }
}
