package face;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import com.torletro.youcammakeup.jniproxy.UIEyebrow3dEditPoints;
import com.torletro.youcammakeup.jniproxy.UIFaceAlignmentData;
import com.torletro.youcammakeup.jniproxy.UIFaceEye;
import com.torletro.youcammakeup.jniproxy.UIFaceMouth;
import com.torletro.youcammakeup.jniproxy.UIFacePoint;
import com.torletro.youcammakeup.jniproxy.UIFaceRect;
import com.torletro.youcammakeup.jniproxy.UIIntVector;
import com.torletro.youcammakeup.jniproxy.UIIrisRadius;
import com.torletro.youcammakeup.jniproxy.UILookParameters;
import com.torletro.youcammakeup.jniproxy.UIWigLuminance;

/**
 * One detected (or manually placed) face of a photo: its index, rectangle and alignment points
 * (eyes, brows, nose, mouth...), the 3D eyebrow edit points of each brow, and the details the
 * face engine measured on it (FaceDetail). The same parts app.makeup.config.FaceDataConfig keeps
 * for the pipeline settings. Unset parts are empty engine objects, never null, except the brow
 * edit points, which stay null when the face has none.
 */
public class FaceData {
    public final int faceIndex;
    public UIFaceRect faceRect = new UIFaceRect();
    public UIFaceAlignmentData alignmentData = new UIFaceAlignmentData();
    @Nullable
    public UIEyebrow3dEditPoints leftBrowEditPoints;
    @Nullable
    public UIEyebrow3dEditPoints rightBrowEditPoints;
    public FaceDetail faceDetail = new FaceDetail();
    /** Head pose the face engine measured; null while none was measured (a face placed by hand). */
    @Nullable
    private Pose pose;
    /** Hair segmentation of the face; null while the engine made none. */
    @Nullable
    private Bitmap hairMask;

    public FaceData(int faceIndex) {
        this.faceIndex = faceIndex;
    }

    public FaceData(int faceIndex, UIFaceRect faceRect, UIFaceAlignmentData alignmentData) {
        this(faceIndex);
        setFaceInfo(faceRect, alignmentData, null, null);
    }

    /** A copy whose engine objects are copies too. */
    public FaceData(FaceData other) {
        this(other.faceIndex);
        setFaceInfo(other.faceRect, other.alignmentData, other.leftBrowEditPoints, other.rightBrowEditPoints);
        faceDetail = new FaceDetail(other.faceDetail);
        pose = other.pose;
        hairMask = other.hairMask;
    }

    /** Stores copies; null rect or alignment stores an empty one, null edit points stay null. */
    public void setFaceInfo(@Nullable UIFaceRect faceRect, @Nullable UIFaceAlignmentData alignmentData,
                            @Nullable UIEyebrow3dEditPoints leftBrowEditPoints,
                            @Nullable UIEyebrow3dEditPoints rightBrowEditPoints) {
        this.faceRect = faceRect != null ? new UIFaceRect(faceRect) : new UIFaceRect();
        setAlignmentData(alignmentData);
        this.leftBrowEditPoints = leftBrowEditPoints != null ? new UIEyebrow3dEditPoints(leftBrowEditPoints) : null;
        this.rightBrowEditPoints = rightBrowEditPoints != null ? new UIEyebrow3dEditPoints(rightBrowEditPoints) : null;
    }

    public int getFaceIndex() {
        return faceIndex;
    }

    public UIFaceRect getFaceRect() {
        return faceRect;
    }

    public UIFaceAlignmentData getAlignmentData() {
        return alignmentData;
    }

    public UIFaceAlignmentData getAlignData() {
        return alignmentData;
    }

    public void setAlignmentData(@Nullable UIFaceAlignmentData alignmentData) {
        this.alignmentData = alignmentData != null ? new UIFaceAlignmentData(alignmentData) : new UIFaceAlignmentData();
    }

    @Nullable
    public UIEyebrow3dEditPoints getLeftEyebrowPoints() {
        return leftBrowEditPoints;
    }

    @Nullable
    public UIEyebrow3dEditPoints getRightEyebrowPoints() {
        return rightBrowEditPoints;
    }

    @Nullable
    public UIEyebrow3dEditPoints getFirstEditPoints() {
        return leftBrowEditPoints;
    }

    @Nullable
    public UIEyebrow3dEditPoints getSecondEditPoints() {
        return rightBrowEditPoints;
    }

    public FaceDetail getFaceDetail() {
        return faceDetail;
    }

    /** The left and right iris radius, as the engine's sample analysis takes them. */
    public kotlin.Pair<UIIrisRadius, UIIrisRadius> getFeatureInfo() {
        return new kotlin.Pair<>(faceDetail.getLeftIrisRadius(), faceDetail.getRightIrisRadius());
    }

    public void setFaceDetail(@Nullable FaceDetail faceDetail) {
        this.faceDetail = faceDetail != null ? faceDetail : new FaceDetail();
    }

    @Nullable
    public Pose getPose() {
        return pose;
    }

    public void setPose(@Nullable Pose pose) {
        this.pose = pose;
    }

    public void setHairMask(@Nullable Bitmap hairMask) {
        this.hairMask = hairMask;
    }

    /** The view of this face the edit flow hands to Stylist and the edit center. */
    public FaceInfo getFaceInfo() {
        return new FaceInfo(this);
    }

    public int getFaceId() {
        return faceIndex;
    }

    /** The in-plane rotation (roll, degrees) of the face; 0 while no pose was measured. */
    public float getRotation() {
        return pose != null ? pose.roll : 0f;
    }

    public UIFaceRect getBounds() {
        return faceRect;
    }

    public UIFaceAlignmentData getLandmarks() {
        return alignmentData;
    }

    public UIIntVector getAttributes() {
        return faceDetail.getAttributeVector();
    }

    /** Pitch, yaw and roll in degrees; null while no pose was measured. */
    @Nullable
    public float[] getAngles() {
        return pose != null ? pose.getAngles() : null;
    }

    public Contour getContour() {
        return Contour.of(alignmentData);
    }

    /** Head pose in degrees. */
    public static final class Pose {
        public final float pitch;
        public final float yaw;
        public final float roll;

        public Pose(float pitch, float yaw, float roll) {
            this.pitch = pitch;
            this.yaw = yaw;
            this.roll = roll;
        }

        public float[] getAngles() {
            return new float[]{pitch, yaw, roll};
        }
    }

    /**
     * The outline of a face, from its alignment points: forehead left, the left cheek (two shape
     * points), the chin, the right cheek from bottom to top, forehead right. Points as x, y pairs.
     */
    public static final class Contour {
        private final float[] points;

        private Contour(float[] points) {
            this.points = points;
        }

        static Contour of(UIFaceAlignmentData data) {
            final UIFacePoint[] outline = {
                    data.forehead.left, data.leftShape.shape1, data.leftShape.shape2, data.chin.center,
                    data.rightShape.shape2, data.rightShape.shape1, data.forehead.right};
            final float[] xy = new float[outline.length * 2];
            for (int i = 0; i < outline.length; i++) {
                xy[2 * i] = outline[i].x;
                xy[2 * i + 1] = outline[i].y;
            }
            return new Contour(xy);
        }

        public float[] getPoints() {
            return points.clone();
        }

        public int getPointCount() {
            return points.length / 2;
        }
    }

    /** The hair segmentation of a face. */
    public static final class HairInfo {
        @Nullable
        private final Bitmap mask;

        HairInfo(@Nullable Bitmap mask) {
            this.mask = mask;
        }

        @Nullable
        public Bitmap getMask() {
            return mask;
        }
    }

    /** The parts of one face as the edit flow reads them; it reads the face's current values. */
    public static final class FaceInfo {
        private final FaceData face;

        FaceInfo(FaceData face) {
            this.face = face;
        }

        public UIFaceRect getFaceRect() {
            return face.faceRect;
        }

        public UIFaceRect getRect() {
            return face.faceRect;
        }

        public UIFaceAlignmentData getAlignment() {
            return face.alignmentData;
        }

        public UIFaceAlignmentData getLandmarks() {
            return face.alignmentData;
        }

        @Nullable
        public Pose getPose() {
            return face.pose;
        }

        public Contour getContour() {
            return face.getContour();
        }

        /** The face shape: its outline. */
        public Contour getShape() {
            return face.getContour();
        }

        public HairInfo getHairInfo() {
            return new HairInfo(face.hairMask);
        }

        /** Left and right eye. */
        public UIFaceEye[] getEyes() {
            return new UIFaceEye[]{face.alignmentData.leftEye, face.alignmentData.rightEye};
        }

        public UIFaceMouth getLips() {
            return face.alignmentData.mouth;
        }

        public UIIntVector getAttributes() {
            return face.getAttributes();
        }
    }

    /** What the face engine measured on a face: iris radii, wig luminance, open mouth, attributes. */
    public static class FaceDetail {
        private UIIrisRadius leftIrisRadius = new UIIrisRadius();
        private UIIrisRadius rightIrisRadius = new UIIrisRadius();
        private UIWigLuminance wigLuminance = new UIWigLuminance();
        private boolean openMouth;
        private UIIntVector attributeVector = new UIIntVector();

        public FaceDetail() {
        }

        public FaceDetail(FaceDetail other) {
            leftIrisRadius = new UIIrisRadius(other.leftIrisRadius);
            rightIrisRadius = new UIIrisRadius(other.rightIrisRadius);
            wigLuminance = new UIWigLuminance(other.wigLuminance);
            openMouth = other.openMouth;
            UILookParameters.copy(other.attributeVector, attributeVector);
        }

        public UIIrisRadius getLeftIrisRadius() {
            return leftIrisRadius;
        }

        public void setLeftIrisRadius(@Nullable UIIrisRadius radius) {
            leftIrisRadius = radius != null ? radius : new UIIrisRadius();
        }

        public UIIrisRadius getRightIrisRadius() {
            return rightIrisRadius;
        }

        public void setRightIrisRadius(@Nullable UIIrisRadius radius) {
            rightIrisRadius = radius != null ? radius : new UIIrisRadius();
        }

        public UIWigLuminance getWigLuminance() {
            return wigLuminance;
        }

        public void setWigLuminance(@Nullable UIWigLuminance luminance) {
            wigLuminance = luminance != null ? luminance : new UIWigLuminance();
        }

        public boolean isOpenMouth() {
            return openMouth;
        }

        public void setOpenMouth(boolean openMouth) {
            this.openMouth = openMouth;
        }

        public UIIntVector getAttributeVector() {
            return attributeVector;
        }

        public void setAttributeVector(@Nullable UIIntVector attributes) {
            attributeVector = attributes != null ? attributes : new UIIntVector();
        }
    }
}
