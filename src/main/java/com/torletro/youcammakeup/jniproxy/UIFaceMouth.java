/*
 * Holds mouth landmark points as mutable UIFacePoint fields, each starting as its own default
 * point. The copy constructor copies every field. The bottomLip, interp, corner and topLip points
 * have getters that return the live point and setters that store a copy. A set of positional alias
 * getters at the end returns those same live points under other names. The upperLip* and lowerLip*
 * fields have no accessors and are reached only directly.
 */
package com.torletro.youcammakeup.jniproxy;

/**
 * The sixteen mouth landmarks.
 */
public class UIFaceMouth {
    /**
     * Each initializer creates a separate point, so no two fields share an object and a new mouth
     * has no null points.
     */
    public UIFacePoint bottomLip1 = new UIFacePoint();
    public UIFacePoint bottomLip2 = new UIFacePoint();
    public UIFacePoint interpBottomLeft = new UIFacePoint();
    public UIFacePoint interpBottomRight = new UIFacePoint();
    public UIFacePoint interpInnerLeft = new UIFacePoint();
    public UIFacePoint interpInnerRight = new UIFacePoint();
    public UIFacePoint interpLowerLeft = new UIFacePoint();
    public UIFacePoint interpLowerRight = new UIFacePoint();
    public UIFacePoint interpTopLeft = new UIFacePoint();
    public UIFacePoint interpTopRight = new UIFacePoint();
    public UIFacePoint interpUpperLeft = new UIFacePoint();
    public UIFacePoint interpUpperRight = new UIFacePoint();
    public UIFacePoint leftCorner = new UIFacePoint();
    public UIFacePoint rightCorner = new UIFacePoint();
    public UIFacePoint topLip1 = new UIFacePoint();
    public UIFacePoint topLip2 = new UIFacePoint();
    /**
     * From here to the end of the field list, the fields have no getter, setter or alias. Code
     * reads and writes them directly, and the copy constructor is the only method here that copies
     * them.
     */
    public UIFacePoint upperLipTop = new UIFacePoint();
    public UIFacePoint upperLipTopLeft = new UIFacePoint();
    public UIFacePoint upperLipTopRight = new UIFacePoint();
    public UIFacePoint upperLipPeakLeft = new UIFacePoint();
    public UIFacePoint upperLipPeakRight = new UIFacePoint();
    public UIFacePoint upperLipBottom = new UIFacePoint();
    public UIFacePoint upperLipBottomLeft = new UIFacePoint();
    public UIFacePoint upperLipBottomRight = new UIFacePoint();
    public UIFacePoint lowerLipTop = new UIFacePoint();
    public UIFacePoint lowerLipTopLeft = new UIFacePoint();
    public UIFacePoint lowerLipTopRight = new UIFacePoint();
    public UIFacePoint lowerLipBottom = new UIFacePoint();
    public UIFacePoint lowerLipBottomLeft = new UIFacePoint();
    public UIFacePoint lowerLipBottomRight = new UIFacePoint();

    public UIFaceMouth() {
    }

    /**
     * Copies every field; nested structs are copied too, so the copy shares nothing with other.
     */
    public UIFaceMouth(UIFaceMouth other) {
        // Each nested copy reads other's x and y, so a null other, or any null point in other,
        // throws NullPointerException partway through the constructor.
        bottomLip1 = new UIFacePoint(other.bottomLip1);
        bottomLip2 = new UIFacePoint(other.bottomLip2);
        interpBottomLeft = new UIFacePoint(other.interpBottomLeft);
        interpBottomRight = new UIFacePoint(other.interpBottomRight);
        interpInnerLeft = new UIFacePoint(other.interpInnerLeft);
        interpInnerRight = new UIFacePoint(other.interpInnerRight);
        interpLowerLeft = new UIFacePoint(other.interpLowerLeft);
        interpLowerRight = new UIFacePoint(other.interpLowerRight);
        interpTopLeft = new UIFacePoint(other.interpTopLeft);
        interpTopRight = new UIFacePoint(other.interpTopRight);
        interpUpperLeft = new UIFacePoint(other.interpUpperLeft);
        interpUpperRight = new UIFacePoint(other.interpUpperRight);
        leftCorner = new UIFacePoint(other.leftCorner);
        rightCorner = new UIFacePoint(other.rightCorner);
        topLip1 = new UIFacePoint(other.topLip1);
        topLip2 = new UIFacePoint(other.topLip2);
        upperLipTop = new UIFacePoint(other.upperLipTop);
        upperLipTopLeft = new UIFacePoint(other.upperLipTopLeft);
        upperLipTopRight = new UIFacePoint(other.upperLipTopRight);
        upperLipPeakLeft = new UIFacePoint(other.upperLipPeakLeft);
        upperLipPeakRight = new UIFacePoint(other.upperLipPeakRight);
        upperLipBottom = new UIFacePoint(other.upperLipBottom);
        upperLipBottomLeft = new UIFacePoint(other.upperLipBottomLeft);
        upperLipBottomRight = new UIFacePoint(other.upperLipBottomRight);
        lowerLipTop = new UIFacePoint(other.lowerLipTop);
        lowerLipTopLeft = new UIFacePoint(other.lowerLipTopLeft);
        lowerLipTopRight = new UIFacePoint(other.lowerLipTopRight);
        lowerLipBottom = new UIFacePoint(other.lowerLipBottom);
        lowerLipBottomLeft = new UIFacePoint(other.lowerLipBottomLeft);
        lowerLipBottomRight = new UIFacePoint(other.lowerLipBottomRight);
    }

    /**
     * Returns 0 for null. Otherwise it returns the identity hash code, so two mouths with equal
     * points still give different values when they are different objects.
     */
    public static long getNativePointer(UIFaceMouth obj) {
        return obj == null ? 0 : System.identityHashCode(obj);
    }

    /**
     * Returns the stored point itself, so a caller that changes its x or y changes this mouth.
     */
    public UIFacePoint getBottomLip1() {
        return bottomLip1;
    }

    /**
     * Copies value, so the caller can keep changing its own point without affecting this mouth. A
     * null value stores null, and the alias that reads this field then returns null.
     */
    public void setBottomLip1(UIFacePoint value) {
        bottomLip1 = value == null ? null : new UIFacePoint(value);
    }

    public UIFacePoint getBottomLip2() {
        return bottomLip2;
    }

    public void setBottomLip2(UIFacePoint value) {
        bottomLip2 = value == null ? null : new UIFacePoint(value);
    }

    /**
     * The interp getters return live points in the same way as the lip getters. The alias getters
     * below read through these same getters.
     */
    public UIFacePoint getInterpBottomLeft() {
        return interpBottomLeft;
    }

    /**
     * As with every setter here, the argument is copied, and null is stored as null.
     */
    public void setInterpBottomLeft(UIFacePoint value) {
        interpBottomLeft = value == null ? null : new UIFacePoint(value);
    }

    public UIFacePoint getInterpBottomRight() {
        return interpBottomRight;
    }

    public void setInterpBottomRight(UIFacePoint value) {
        interpBottomRight = value == null ? null : new UIFacePoint(value);
    }

    public UIFacePoint getInterpInnerLeft() {
        return interpInnerLeft;
    }

    public void setInterpInnerLeft(UIFacePoint value) {
        interpInnerLeft = value == null ? null : new UIFacePoint(value);
    }

    public UIFacePoint getInterpInnerRight() {
        return interpInnerRight;
    }

    public void setInterpInnerRight(UIFacePoint value) {
        interpInnerRight = value == null ? null : new UIFacePoint(value);
    }

    public UIFacePoint getInterpLowerLeft() {
        return interpLowerLeft;
    }

    public void setInterpLowerLeft(UIFacePoint value) {
        interpLowerLeft = value == null ? null : new UIFacePoint(value);
    }

    public UIFacePoint getInterpLowerRight() {
        return interpLowerRight;
    }

    public void setInterpLowerRight(UIFacePoint value) {
        interpLowerRight = value == null ? null : new UIFacePoint(value);
    }

    public UIFacePoint getInterpTopLeft() {
        return interpTopLeft;
    }

    public void setInterpTopLeft(UIFacePoint value) {
        interpTopLeft = value == null ? null : new UIFacePoint(value);
    }

    public UIFacePoint getInterpTopRight() {
        return interpTopRight;
    }

    public void setInterpTopRight(UIFacePoint value) {
        interpTopRight = value == null ? null : new UIFacePoint(value);
    }

    public UIFacePoint getInterpUpperLeft() {
        return interpUpperLeft;
    }

    public void setInterpUpperLeft(UIFacePoint value) {
        interpUpperLeft = value == null ? null : new UIFacePoint(value);
    }

    public UIFacePoint getInterpUpperRight() {
        return interpUpperRight;
    }

    public void setInterpUpperRight(UIFacePoint value) {
        interpUpperRight = value == null ? null : new UIFacePoint(value);
    }

    /**
     * The corner points have no positional alias, so these accessors are the only named way to
     * reach them.
     */
    public UIFacePoint getLeftCorner() {
        return leftCorner;
    }

    public void setLeftCorner(UIFacePoint value) {
        leftCorner = value == null ? null : new UIFacePoint(value);
    }

    public UIFacePoint getRightCorner() {
        return rightCorner;
    }

    public void setRightCorner(UIFacePoint value) {
        rightCorner = value == null ? null : new UIFacePoint(value);
    }

    /**
     * getTopLipTop reads this getter, so setting topLip1 changes what that alias returns.
     */
    public UIFacePoint getTopLip1() {
        return topLip1;
    }

    public void setTopLip1(UIFacePoint value) {
        topLip1 = value == null ? null : new UIFacePoint(value);
    }

    public UIFacePoint getTopLip2() {
        return topLip2;
    }

    public void setTopLip2(UIFacePoint value) {
        topLip2 = value == null ? null : new UIFacePoint(value);
    }

    /**
     * The body is empty, so the mouth keeps its state and remains usable.
     */
    public void delete() {
    }

    // The photo engine names the same 16 lip points by position (BeautifierManager scales them):
    public UIFacePoint getTopLipTop() {
        // Forwards to getTopLip1 and returns its live point. The lip aliases pair as follows: top
        // lip top is topLip1, top lip bottom is topLip2, bottom lip top is bottomLip1, and bottom
        // lip bottom is bottomLip2.
        return getTopLip1();
    }

    public UIFacePoint getTopLipBottom() {
        return getTopLip2();
    }

    /**
     * The bottom-lip aliases read bottomLip1 and bottomLip2 through their getters, so null and
     * live-reference behavior match those getters.
     */
    public UIFacePoint getBottomLipTop() {
        return getBottomLip1();
    }

    public UIFacePoint getBottomLipBottom() {
        return getBottomLip2();
    }

    /**
     * Reads interpTopLeft through its getter. The separate upperLipPeakLeft field is neither read
     * nor written by this method.
     */
    public UIFacePoint getUpperLipPeakLeft() {
        return getInterpTopLeft();
    }

    public UIFacePoint getUpperLipPeakRight() {
        return getInterpTopRight();
    }

    /**
     * The outer aliases map to interpUpperLeft/Right on the upper side and interpLowerLeft/Right
     * on the lower side.
     */
    public UIFacePoint getLeftUpperOuter() {
        return getInterpUpperLeft();
    }

    public UIFacePoint getRightUpperOuter() {
        return getInterpUpperRight();
    }

    /**
     * The upper inner aliases map to interpInnerLeft/Right.
     */
    public UIFacePoint getLeftUpperInner() {
        return getInterpInnerLeft();
    }

    public UIFacePoint getRightUpperInner() {
        return getInterpInnerRight();
    }

    /**
     * No alias has a setter, so writes go through the interp setters or through the returned
     * point.
     */
    public UIFacePoint getLeftLowerOuter() {
        return getInterpLowerLeft();
    }

    public UIFacePoint getRightLowerOuter() {
        return getInterpLowerRight();
    }

    /**
     * The lower inner aliases map to interpBottomLeft/Right, not to the interpInner points.
     */
    public UIFacePoint getLeftLowerInner() {
        return getInterpBottomLeft();
    }

    public UIFacePoint getRightLowerInner() {
        return getInterpBottomRight();
    }
}
