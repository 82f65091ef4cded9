/*
 * Keeps eyebrow edit points as mutable UIFacePoint fields. Each field starts as its own default
 * point. The copy constructor and the setters store copies of what they receive, but the getters
 * return the stored object itself, so changing a point obtained from a getter changes this
 * instance. Six of the fields have head/middle/tail accessors, and a second set of alias accessors
 * at the end forwards to those same six.
 */
package com.torletro.youcammakeup.jniproxy;

/**
 * The six edit points of a 3D eyebrow.
 */
public class UIEyebrow3dEditPoints {
    /**
     * Each initializer makes a separate point, so a new instance has no null fields and no two
     * fields share one object.
     */
    public UIFacePoint headBottom = new UIFacePoint();
    public UIFacePoint headTop = new UIFacePoint();
    public UIFacePoint middleBottom = new UIFacePoint();
    public UIFacePoint middleTop = new UIFacePoint();
    public UIFacePoint tailBottom = new UIFacePoint();
    public UIFacePoint tailTop = new UIFacePoint();
    /**
     * These six fields have no getter or setter. Callers read and write them directly, and the
     * copy constructor is the only code here that copies them.
     */
    public UIFacePoint left = new UIFacePoint();
    public UIFacePoint right = new UIFacePoint();
    public UIFacePoint topLeft = new UIFacePoint();
    public UIFacePoint topRight = new UIFacePoint();
    public UIFacePoint bottomLeft = new UIFacePoint();
    public UIFacePoint bottomRight = new UIFacePoint();

    public UIEyebrow3dEditPoints() {
    }

    /**
     * Copies every field; nested structs are copied too, so the copy shares nothing with other.
     */
    public UIEyebrow3dEditPoints(UIEyebrow3dEditPoints other) {
        // A null other, or a null point inside other, makes the nested copy throw
        // NullPointerException before this instance is complete.
        headBottom = new UIFacePoint(other.headBottom);
        headTop = new UIFacePoint(other.headTop);
        middleBottom = new UIFacePoint(other.middleBottom);
        middleTop = new UIFacePoint(other.middleTop);
        tailBottom = new UIFacePoint(other.tailBottom);
        tailTop = new UIFacePoint(other.tailTop);
        left = new UIFacePoint(other.left);
        right = new UIFacePoint(other.right);
        topLeft = new UIFacePoint(other.topLeft);
        topRight = new UIFacePoint(other.topRight);
        bottomLeft = new UIFacePoint(other.bottomLeft);
        bottomRight = new UIFacePoint(other.bottomRight);
    }

    /**
     * Returns 0 for null. Otherwise it returns the identity hash code, which depends only on which
     * object this is and never on its point values.
     */
    public static long getNativePointer(UIEyebrow3dEditPoints obj) {
        return obj == null ? 0 : System.identityHashCode(obj);
    }

    /**
     * Returns the live stored point, not a copy, so writing its x or y edits this object.
     */
    public UIFacePoint getHeadBottom() {
        return headBottom;
    }

    /**
     * Stores a copy, so later changes to value do not reach this object. A null argument stores
     * null, and copying this object afterwards throws NullPointerException.
     */
    public void setHeadBottom(UIFacePoint value) {
        headBottom = value == null ? null : new UIFacePoint(value);
    }

    public UIFacePoint getHeadTop() {
        return headTop;
    }

    public void setHeadTop(UIFacePoint value) {
        headTop = value == null ? null : new UIFacePoint(value);
    }

    public UIFacePoint getMiddleBottom() {
        return middleBottom;
    }

    public void setMiddleBottom(UIFacePoint value) {
        middleBottom = value == null ? null : new UIFacePoint(value);
    }

    public UIFacePoint getMiddleTop() {
        return middleTop;
    }

    public void setMiddleTop(UIFacePoint value) {
        middleTop = value == null ? null : new UIFacePoint(value);
    }

    public UIFacePoint getTailBottom() {
        return tailBottom;
    }

    public void setTailBottom(UIFacePoint value) {
        tailBottom = value == null ? null : new UIFacePoint(value);
    }

    public UIFacePoint getTailTop() {
        return tailTop;
    }

    public void setTailTop(UIFacePoint value) {
        tailTop = value == null ? null : new UIFacePoint(value);
    }

    /**
     * The body is empty, so the object keeps its state and stays usable after the call.
     */
    public void delete() {
    }

    // The same six points under the names the makeup config uses: the outer tip, the three points
    // along the top from outer to inner, the inner tip and the bottom.
    public UIFacePoint getOuter() { return getTailBottom(); }
    /**
     * Each alias goes through the matching head/middle/tail accessor, so alias setters copy their
     * argument and alias getters return the same live point.
     */
    public void setOuter(UIFacePoint value) { setTailBottom(value); }
    public UIFacePoint getTopOuter() { return getTailTop(); }
    public void setTopOuter(UIFacePoint value) { setTailTop(value); }
    public UIFacePoint getTopMiddle() { return getMiddleTop(); }
    public void setTopMiddle(UIFacePoint value) { setMiddleTop(value); }
    public UIFacePoint getTopInner() { return getHeadTop(); }
    public void setTopInner(UIFacePoint value) { setHeadTop(value); }
    public UIFacePoint getInner() { return getHeadBottom(); }
    public void setInner(UIFacePoint value) { setHeadBottom(value); }
    public UIFacePoint getBottom() { return getMiddleBottom(); }
    public void setBottom(UIFacePoint value) { setMiddleBottom(value); }
}
