/*
 * Holds four face points as public fields, each starting as a new UIFacePoint. The copy
 * constructor and every setter store a UIFacePoint newly built from the given one. The getters
 * hand back the held object itself, so changes made through a getter's result alter this anchor.
 */
package com.torletro.youcammakeup.jniproxy;

/**
 * The face points a wig model is anchored to.
 */
public class UIWigModelAnchor {
    public UIFacePoint leftEyeCenter = new UIFacePoint();
    public UIFacePoint leftFaceShape = new UIFacePoint();
    public UIFacePoint rightEyeCenter = new UIFacePoint();
    public UIFacePoint rightFaceShape = new UIFacePoint();

    public UIWigModelAnchor() {
    }

    /**
     * Copies every field; nested structs are copied too, so the copy shares nothing with other.
     */
    public UIWigModelAnchor(UIWigModelAnchor other) {
        leftEyeCenter = new UIFacePoint(other.leftEyeCenter);
        leftFaceShape = new UIFacePoint(other.leftFaceShape);
        rightEyeCenter = new UIFacePoint(other.rightEyeCenter);
        rightFaceShape = new UIFacePoint(other.rightFaceShape);
    }

    /**
     * Returns 0 for null, otherwise the object's identity hash code as a long.
     */
    public static long getNativePointer(UIWigModelAnchor obj) {
        return obj == null ? 0 : System.identityHashCode(obj);
    }

    public UIFacePoint getLeftEyeCenter() {
        return leftEyeCenter;
    }

    public void setLeftEyeCenter(UIFacePoint value) {
        // A null argument stores null. Any other value is passed to UIFacePoint's copy
        // constructor, so the anchor keeps a new object and not the caller's instance. The other
        // three setters follow the same rule.
        leftEyeCenter = value == null ? null : new UIFacePoint(value);
    }

    public UIFacePoint getLeftFaceShape() {
        return leftFaceShape;
    }

    public void setLeftFaceShape(UIFacePoint value) {
        leftFaceShape = value == null ? null : new UIFacePoint(value);
    }

    public UIFacePoint getRightEyeCenter() {
        return rightEyeCenter;
    }

    public void setRightEyeCenter(UIFacePoint value) {
        rightEyeCenter = value == null ? null : new UIFacePoint(value);
    }

    public UIFacePoint getRightFaceShape() {
        return rightFaceShape;
    }

    public void setRightFaceShape(UIFacePoint value) {
        rightFaceShape = value == null ? null : new UIFacePoint(value);
    }

    /**
     * Has an empty body and frees nothing; the four points stay set.
     */
    public void delete() {
    }
}
