package face;

import androidx.annotation.Nullable;

import com.torletro.youcammakeup.jniproxy.UIEyebrow3dEditPoints;
import com.torletro.youcammakeup.jniproxy.UIFaceAlignmentData;
import com.torletro.youcammakeup.jniproxy.UIFaceRect;
import com.torletro.youcammakeup.jniproxy.UIIntVector;
import com.torletro.youcammakeup.jniproxy.UIIrisRadius;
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

    public void setFaceDetail(@Nullable FaceDetail faceDetail) {
        this.faceDetail = faceDetail != null ? faceDetail : new FaceDetail();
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
            attributeVector = other.attributeVector;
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
