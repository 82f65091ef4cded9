package com.pf.common.utility;

import android.graphics.Matrix;
import android.view.TextureView;

/**
 * Fits a video into a TextureView by the view's transform matrix.
 */
public final class VideoScaleTypeUtils {
    private VideoScaleTypeUtils() {
    }

    public enum ScaleType {
        /** Fills the view, keeping the aspect ratio; the overflow is cropped evenly on both sides. */
        CENTER_CROP
    }

    /**
     * Sets the transform of view so a video of videoWidth x videoHeight shows as scaleType asks.
     * A view or video without a size is left as it is.
     */
    public static void applyScaleType(TextureView view, int videoWidth, int videoHeight, ScaleType scaleType) {
        final int viewWidth = view.getWidth();
        final int viewHeight = view.getHeight();
        if (viewWidth <= 0 || viewHeight <= 0 || videoWidth <= 0 || videoHeight <= 0 || scaleType == null) {
            return;
        }
        // The texture is first stretched to the view; undo the stretch, then scale up to cover.
        final float scaleX = (float) videoWidth / viewWidth;
        final float scaleY = (float) videoHeight / viewHeight;
        final float cover = Math.max((float) viewWidth / videoWidth, (float) viewHeight / videoHeight);
        final Matrix matrix = new Matrix();
        matrix.setScale(scaleX * cover, scaleY * cover, viewWidth / 2f, viewHeight / 2f);
        view.setTransform(matrix);
    }
}
