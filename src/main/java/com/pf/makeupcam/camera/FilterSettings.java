package com.pf.makeupcam.camera;

import android.graphics.Point;

import androidx.annotation.Nullable;

import com.torletro.youcammakeup.jniproxy.VN_EyebrowMode;

/**
 * Settings the live makeup renderer hands the engine with each frame: the eyebrow's processing
 * quality (how its mask is placed) and the anchors of the earring layers.
 */
public abstract class FilterSettings {

    /** Eyebrow processing. */
    public static final class ProcessingQuality extends FilterSettings {

        /**
         * Where and how the eyebrow mask is drawn: the engine's brow mode, the colour, the mask's
         * input and output size, offset and stride, its anchors, and whether the brow is 3D.
         * DEFAULT draws nothing yet; ORIGINAL keeps the user's own brow.
         */
        public static final class QualityLevel {
            public static final QualityLevel DEFAULT = new QualityLevel(VN_EyebrowMode.VN_EYEBROW_ORIGINAL_MODE,
                    -1, 0, 0, 0, 0, 0, 0, 0, 0, null, null, false);
            public static final QualityLevel ORIGINAL = DEFAULT;

            public final VN_EyebrowMode eyebrowMode;
            public final int colorIndex;
            public final int inputWidth, inputHeight;
            public final int outputWidth, outputHeight;
            public final int offsetX;
            public final int oversizedRatio;
            public final int offsetY;
            public final int stride;
            @Nullable
            public final Point leftAnchor, rightAnchor;
            public final boolean is3d;

            public QualityLevel(VN_EyebrowMode eyebrowMode, int colorIndex, int inputWidth, int inputHeight,
                                int outputWidth, int outputHeight, int offsetX, int oversizedRatio, int offsetY,
                                int stride, @Nullable Point leftAnchor, @Nullable Point rightAnchor, boolean is3d) {
                this.eyebrowMode = eyebrowMode;
                this.colorIndex = colorIndex;
                this.inputWidth = inputWidth;
                this.inputHeight = inputHeight;
                this.outputWidth = outputWidth;
                this.outputHeight = outputHeight;
                this.offsetX = offsetX;
                this.oversizedRatio = oversizedRatio;
                this.offsetY = offsetY;
                this.stride = stride;
                this.leftAnchor = leftAnchor;
                this.rightAnchor = rightAnchor;
                this.is3d = is3d;
            }
        }
    }

    /**
     * The texture coordinate of an earring model's anchor (where it hangs from the ear lobe), as
     * the engine writes it when the model is loaded.
     */
    public static class AnchorBase extends FilterSettings {
        public float x;
        public float y;
    }
}
