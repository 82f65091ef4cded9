/*
 * Carries one face-alignment job: the source bitmap, the preview points and a single face
 * rectangle in the native UIFaceRect form. It also holds result and mask bitmaps and a margin,
 * which are filled in later through setters. alignmentData starts as a fresh UIFaceAlignmentData.
 */
package app.makeup.background;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;

import androidx.annotation.Nullable;

import com.torletro.youcammakeup.jniproxy.UIFaceAlignmentData;
import com.torletro.youcammakeup.jniproxy.UIFaceRect;

import java.util.ArrayList;
import java.util.List;

import app.util.CollectionUtils;

public class FaceAlignmentInfo {
    public final Bitmap sourceBitmap;
    public final List<PointF> points;
    public final List<UIFaceRect> faceRects = new ArrayList();
    public Bitmap resultBitmap;
    public Bitmap maskBitmap;
    /**
     * Starts as the shared Margin.EMPTY instance, so mutating its fields through this object
     * changes EMPTY for every holder.
     */
    public Margin margin = Margin.EMPTY;
    public UIFaceAlignmentData alignmentData;

    public FaceAlignmentInfo(Bitmap sourceBitmap, @Nullable List<Rect> faceRects, List<PointF> pointsOfPreview) {
        this.sourceBitmap = sourceBitmap;
        addFaceRect(faceRects);
        this.points = pointsOfPreview;
        this.alignmentData = new UIFaceAlignmentData();
    }

    /**
     * Uses only the first rectangle, and a null or empty list gives a rect of all zeros. Each call
     * appends, so calling it again adds a second entry.
     */
    public final void addFaceRect(List<Rect> faceRects) {
        Rect faceRect = CollectionUtils.isEmpty(faceRects) ? new Rect() : faceRects.get(0);

        UIFaceRect uiFaceRect = new UIFaceRect();
        uiFaceRect.setLeft(faceRect.left);
        uiFaceRect.setTop(faceRect.top);
        uiFaceRect.setRight(faceRect.right);
        uiFaceRect.setBottom(faceRect.bottom);
        this.faceRects.add(uiFaceRect);
    }
    @Nullable
    public Bitmap getResultBitmap() {
        return this.resultBitmap;
    }

    public Bitmap getMaskBitmap() {
        return this.maskBitmap;
    }

    public List<PointF> getPoints()  {
        return points;
    }

    public List<UIFaceRect> getFaceRects() {
        return faceRects;
    }

    public Margin getMargin() {
        return margin;
    }

    public Bitmap getSourceBitmap() {
        return sourceBitmap;
    }

    public void setResultBitmap(Bitmap resultBitmap) {
        this.resultBitmap = resultBitmap;
    }

    public void setMaskBitmap(Bitmap maskBitmap) {
        this.maskBitmap = maskBitmap;
    }

    public void setMargin(Margin margin) {
        this.margin = margin;
    }
}
