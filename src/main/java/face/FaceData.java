package face;

import android.graphics.Rect;

import androidx.annotation.Nullable;

import com.torletro.youcammakeup.jniproxy.UIEyebrow3dEditPoints;
import com.torletro.youcammakeup.jniproxy.UIFaceAlignmentData;
import com.torletro.youcammakeup.jniproxy.UIFaceRect;
import com.torletro.youcammakeup.jniproxy.UIIntVector;
import com.torletro.youcammakeup.jniproxy.UIIrisRadius;
import com.torletro.youcammakeup.jniproxy.UIWigLuminance;

/**
 * One face found on a photo: its rect, its landmarks (the alignment data), the brow edit points and
 * what the detector measured on it (iris sizes, open mouth, attributes).
 */
public class FaceData {
    public final int faceId;
    @Nullable public UIFaceRect faceRect;
    @Nullable public UIFaceAlignmentData alignmentData;
    @Nullable private UIEyebrow3dEditPoints firstEditPoints;
    @Nullable private UIEyebrow3dEditPoints secondEditPoints;
    @Nullable private FaceDetail faceDetail;

    public FaceData(int faceId) {
        this.faceId = faceId;
    }

    public FaceData(int faceId, @Nullable UIFaceRect faceRect, @Nullable UIFaceAlignmentData alignmentData) {
        this.faceId = faceId;
        this.faceRect = faceRect;
        this.alignmentData = alignmentData;
    }

    /** What the detector measured on a face beyond its landmarks. */
    public static class FaceDetail {
        @Nullable private UIIrisRadius leftIrisRadius;
        @Nullable private UIIrisRadius rightIrisRadius;
        @Nullable private UIWigLuminance wigLuminance;
        private boolean openMouth;
        @Nullable private UIIntVector attributeVector;

        public void setLeftIrisRadius(UIIrisRadius radius) { leftIrisRadius = radius; }
        public void setRightIrisRadius(UIIrisRadius radius) { rightIrisRadius = radius; }
        public void setWigLuminance(UIWigLuminance luminance) { wigLuminance = luminance; }
        public void setOpenMouth(boolean open) { openMouth = open; }
        public void setAttributeVector(UIIntVector vector) { attributeVector = vector; }
        @Nullable public UIIrisRadius getLeftIrisRadius() { return leftIrisRadius; }
        @Nullable public UIIrisRadius getRightIrisRadius() { return rightIrisRadius; }
        @Nullable public UIWigLuminance getWigLuminance() { return wigLuminance; }
        public boolean isOpenMouth() { return openMouth; }
        @Nullable public UIIntVector getAttributeVector() { return attributeVector; }
    }

    public int getFaceId() {
        return faceId;
    }

    public void setFaceInfo(@Nullable UIFaceRect rect, @Nullable UIFaceAlignmentData alignment,
                            @Nullable UIEyebrow3dEditPoints firstPoints, @Nullable UIEyebrow3dEditPoints secondPoints) {
        faceRect = rect;
        alignmentData = alignment;
        firstEditPoints = firstPoints;
        secondEditPoints = secondPoints;
    }

    public void setAlignmentData(@Nullable UIFaceAlignmentData alignment) {
        alignmentData = alignment;
    }

    @Nullable
    public UIFaceAlignmentData getAlignmentData() {
        return alignmentData;
    }

    @Nullable
    public UIFaceAlignmentData getAlignData() {
        return alignmentData;
    }

    @Nullable
    public UIFaceRect getFaceRect() {
        return faceRect;
    }

    /** The face rect as an android Rect; null when no rect is known. */
    @Nullable
    public Rect getBounds() {
        return faceRect == null ? null : new Rect(faceRect.getLeft(), faceRect.getTop(), faceRect.getRight(), faceRect.getBottom());
    }

    @Nullable
    public UIEyebrow3dEditPoints getFirstEditPoints() {
        return firstEditPoints;
    }

    @Nullable
    public UIEyebrow3dEditPoints getSecondEditPoints() {
        return secondEditPoints;
    }

    public void setFaceDetail(@Nullable FaceDetail detail) {
        faceDetail = detail;
    }

    @Nullable
    public FaceDetail getFaceDetail() {
        return faceDetail;
    }
}
