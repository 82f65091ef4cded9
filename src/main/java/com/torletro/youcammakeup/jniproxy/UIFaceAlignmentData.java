/*
 * Groups one face's landmarks into per-feature objects: chin, forehead, brows, ears, eyes, shapes,
 * mouth and nose. Each feature field starts as a fresh object. The copy constructor and setters
 * store copies, while getters return the live object. coordinates() flattens a fixed list of
 * points into x,y pairs, and isEqual compares two faces by those arrays, so only points in that
 * list take part in equality.
 */
package com.torletro.youcammakeup.jniproxy;

/**
 * All landmarks of one face, as the makeup engine reports them for a face rectangle.
 */
public class UIFaceAlignmentData {
    /**
     * Every feature gets its own new object, so a fresh instance has no null features and
     * coordinates() can read all of them.
     */
    public UIFaceChin chin = new UIFaceChin();
    public UIFaceForehead forehead = new UIFaceForehead();
    public UIFaceBrow leftBrow = new UIFaceBrow();
    public UIFaceEar leftEar = new UIFaceEar();
    public UIFaceEye leftEye = new UIFaceEye();
    public UIFaceShape leftShape = new UIFaceShape();
    public UIFaceMouth mouth = new UIFaceMouth();
    public UIFaceNose nose = new UIFaceNose();
    public UIFaceBrow rightBrow = new UIFaceBrow();
    public UIFaceEar rightEar = new UIFaceEar();
    public UIFaceEye rightEye = new UIFaceEye();
    public UIFaceShape rightShape = new UIFaceShape();

    public UIFaceAlignmentData() {
    }

    /**
     * Copies every field; nested structs are copied too, so the copy shares nothing with other.
     */
    public UIFaceAlignmentData(UIFaceAlignmentData other) {
        // Each nested copy constructor reads from other's field, so a null other or a null feature
        // in other throws NullPointerException.
        chin = new UIFaceChin(other.chin);
        forehead = new UIFaceForehead(other.forehead);
        leftBrow = new UIFaceBrow(other.leftBrow);
        leftEar = new UIFaceEar(other.leftEar);
        leftEye = new UIFaceEye(other.leftEye);
        leftShape = new UIFaceShape(other.leftShape);
        mouth = new UIFaceMouth(other.mouth);
        nose = new UIFaceNose(other.nose);
        rightBrow = new UIFaceBrow(other.rightBrow);
        rightEar = new UIFaceEar(other.rightEar);
        rightEye = new UIFaceEye(other.rightEye);
        rightShape = new UIFaceShape(other.rightShape);
    }

    /**
     * Returns 0 for null and otherwise the identity hash code, which ignores the landmark values.
     */
    public static long getNativePointer(UIFaceAlignmentData obj) {
        return obj == null ? 0 : System.identityHashCode(obj);
    }

    /**
     * Returns the stored feature itself, so edits to it change this face and what coordinates()
     * reports.
     */
    public UIFaceChin getChin() {
        return chin;
    }

    /**
     * Copies value, which detaches it from the caller's object. Storing null makes coordinates(),
     * isEqual and copying this face throw NullPointerException.
     */
    public void setChin(UIFaceChin value) {
        chin = value == null ? null : new UIFaceChin(value);
    }

    public UIFaceForehead getForehead() {
        return forehead;
    }

    public void setForehead(UIFaceForehead value) {
        forehead = value == null ? null : new UIFaceForehead(value);
    }

    public UIFaceBrow getLeftBrow() {
        return leftBrow;
    }

    public void setLeftBrow(UIFaceBrow value) {
        leftBrow = value == null ? null : new UIFaceBrow(value);
    }

    public UIFaceEar getLeftEar() {
        return leftEar;
    }

    public void setLeftEar(UIFaceEar value) {
        leftEar = value == null ? null : new UIFaceEar(value);
    }

    public UIFaceEye getLeftEye() {
        return leftEye;
    }

    public void setLeftEye(UIFaceEye value) {
        leftEye = value == null ? null : new UIFaceEye(value);
    }

    public UIFaceShape getLeftShape() {
        return leftShape;
    }

    public void setLeftShape(UIFaceShape value) {
        leftShape = value == null ? null : new UIFaceShape(value);
    }

    public UIFaceMouth getMouth() {
        return mouth;
    }

    public void setMouth(UIFaceMouth value) {
        mouth = value == null ? null : new UIFaceMouth(value);
    }

    public UIFaceNose getNose() {
        return nose;
    }

    public void setNose(UIFaceNose value) {
        nose = value == null ? null : new UIFaceNose(value);
    }

    public UIFaceBrow getRightBrow() {
        return rightBrow;
    }

    public void setRightBrow(UIFaceBrow value) {
        rightBrow = value == null ? null : new UIFaceBrow(value);
    }

    public UIFaceEar getRightEar() {
        return rightEar;
    }

    public void setRightEar(UIFaceEar value) {
        rightEar = value == null ? null : new UIFaceEar(value);
    }

    public UIFaceEye getRightEye() {
        return rightEye;
    }

    public void setRightEye(UIFaceEye value) {
        rightEye = value == null ? null : new UIFaceEye(value);
    }

    public UIFaceShape getRightShape() {
        return rightShape;
    }

    public void setRightShape(UIFaceShape value) {
        rightShape = value == null ? null : new UIFaceShape(value);
    }

    /**
     * True when every landmark of both faces has the same coordinates.
     */
    public boolean isEqual(UIFaceAlignmentData other) {
        // Returns false for a null other. Otherwise it compares element by element with
        // Float.equals semantics, so NaN equals NaN but 0.0f and -0.0f differ. Any null feature or
        // point on either side throws NullPointerException.
        return other != null && java.util.Arrays.equals(coordinates(), other.coordinates());
    }

    // x and y of every landmark, in field order
    public float[] coordinates() {
        // The list holds 51 points, so the result has 102 floats. A point left out of this list is
        // never compared by isEqual, and changing the order changes the array layout.
        UIFacePoint[] points = {
                chin.center, forehead.center, forehead.left, forehead.right,
                leftBrow.left, leftBrow.top, leftBrow.right, leftBrow.bottom,
                rightBrow.left, rightBrow.top, rightBrow.right, rightBrow.bottom,
                leftEar.top, leftEar.bottom, rightEar.top, rightEar.bottom,
                leftEye.bottom, leftEye.center, leftEye.left, leftEye.right, leftEye.top,
                rightEye.bottom, rightEye.center, rightEye.left, rightEye.right, rightEye.top,
                leftShape.shape1, leftShape.shape2, rightShape.shape1, rightShape.shape2,
                nose.bottom, nose.bridge, nose.left, nose.right, nose.top,
                mouth.bottomLip1, mouth.bottomLip2, mouth.interpBottomLeft, mouth.interpBottomRight,
                mouth.interpInnerLeft, mouth.interpInnerRight, mouth.interpLowerLeft, mouth.interpLowerRight,
                mouth.interpTopLeft, mouth.interpTopRight, mouth.interpUpperLeft, mouth.interpUpperRight,
                mouth.leftCorner, mouth.rightCorner, mouth.topLip1, mouth.topLip2};
        // Two slots per point: x at even indexes and y at the next odd index.
        float[] result = new float[points.length * 2];
        for (int i = 0; i < points.length; i++) {
            // For example, i = 1 is forehead.center, which writes x to result[2] and y to
            // result[3].
            result[2 * i] = points[i].x;
            result[2 * i + 1] = points[i].y;
        }
        return result;
    }

    /**
     * The body is empty, so the face keeps its data and can still be used.
     */
    public void delete() {
    }
}
