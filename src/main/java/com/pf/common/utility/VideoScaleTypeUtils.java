package com.pf.common.utility;

import android.graphics.Matrix;
import android.view.TextureView;

import androidx.annotation.Nullable;

/**
 * Scales a video drawn on a {@link TextureView} the way ImageView's scale types scale a picture.
 */
public final class VideoScaleTypeUtils {

    public enum ScaleType {
        /** Fills the view, cropping the video's overflowing sides, keeping its aspect ratio. */
        CENTER_CROP,
        /** Fits the whole video in the view, keeping its aspect ratio. */
        CENTER_INSIDE,
        /** Stretches the video to the view. */
        FIT_XY
    }

    private VideoScaleTypeUtils() {
    }

    /**
     * Sets the view's transform for a video of the given size. Does nothing until both the view
     * and the video have a size, or without a scale type.
     */
    public static void applyScaleType(TextureView view, int videoWidth, int videoHeight, @Nullable ScaleType scaleType) {
        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();
        if (scaleType == null || viewWidth <= 0 || viewHeight <= 0 || videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        // TextureView stretches the video to the view; undo that, then scale by one factor.
        float stretchX = (float) videoWidth / viewWidth;
        float stretchY = (float) videoHeight / viewHeight;
        Matrix matrix = new Matrix();
        if (scaleType != ScaleType.FIT_XY) {
            float fitX = (float) viewWidth / videoWidth;
            float fitY = (float) viewHeight / videoHeight;
            float scale = scaleType == ScaleType.CENTER_CROP ? Math.max(fitX, fitY) : Math.min(fitX, fitY);
            matrix.setScale(stretchX * scale, stretchY * scale, viewWidth / 2f, viewHeight / 2f);
        }
        view.setTransform(matrix);
    }
}
