/*
 * Holds three points of an eyebrow model, head, tail and top, each starting as a fresh
 * UIFacePoint. The setters store a copy of the given point, so later edits to the caller's point
 * do not reach it. The getters return the stored point itself, so edits made through their result
 * change this object.
 */
package com.torletro.youcammakeup.jniproxy;

/**
 * The anchor points of an eyebrow model.
 */
public class UIModelBrowEngineRect {
    public UIFacePoint head = new UIFacePoint();
    public UIFacePoint tail = new UIFacePoint();
    public UIFacePoint top = new UIFacePoint();

    public UIModelBrowEngineRect() {
    }

    /**
     * Copies every field; nested structs are copied too, so the copy shares nothing with other.
     */
    public UIModelBrowEngineRect(UIModelBrowEngineRect other) {
        head = new UIFacePoint(other.head);
        tail = new UIFacePoint(other.tail);
        top = new UIFacePoint(other.top);
    }

    public static long getNativePointer(UIModelBrowEngineRect obj) {
        return obj == null ? 0 : System.identityHashCode(obj);
    }

    public UIFacePoint getHead() {
        return head;
    }

    public void setHead(UIFacePoint value) {
        // A null value is stored as null rather than copied, so a later getHead returns null.
        head = value == null ? null : new UIFacePoint(value);
    }

    public UIFacePoint getTail() {
        return tail;
    }

    public void setTail(UIFacePoint value) {
        tail = value == null ? null : new UIFacePoint(value);
    }

    public UIFacePoint getTop() {
        return top;
    }

    public void setTop(UIFacePoint value) {
        top = value == null ? null : new UIFacePoint(value);
    }

    public void delete() {
    }
}
