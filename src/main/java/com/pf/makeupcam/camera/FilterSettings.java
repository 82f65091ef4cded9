package com.pf.makeupcam.camera;

import android.graphics.Point;

import androidx.annotation.Nullable;

import com.torletro.youcammakeup.jniproxy.VN_EyebrowMode;

/**
 * Settings the live makeup renderer hands the engine with each frame: the eyebrow's processing
 * quality (how its mask is placed) and the anchors of the earring layers.
 */
public abstract class FilterSettings {

    /**
     * Brings the setting up to date before a frame's engine call reads it; settings with nothing
     * that changes between frames keep this no-op.
     */
    public void update() {
    }

    /** Eyebrow processing. */
    public static final class ProcessingQuality extends FilterSettings {
        /** The live renderer's eyebrow setting; LiveSettings.setFilterType hands it each new level. */
        public static final ProcessingQuality DEFAULT = new ProcessingQuality();

        private volatile QualityLevel level = QualityLevel.DEFAULT;
        private volatile Params params = new Params(QualityLevel.DEFAULT);

        public void setLevel(QualityLevel level) {
            this.level = level;
        }

        /** Takes the latest level, so one frame reads one level throughout. */
        @Override
        public void update() {
            params = new Params(level);
        }

        public Params getParams() {
            return params;
        }

        /**
         * A level as the engine's makeup call takes it, in its argument order: colour index, brow
         * mode, mask input and output size, x offset, oversized ratio, y offset and stride; the
         * anchors and the colour are handed over before that call.
         */
        public static final class Params {
            public final int browModel;
            public final VN_EyebrowMode browColor;
            public final int browIntensity;
            public final int browThickness;
            public final int browCurvature;
            public final int browDefinition;
            public final int browHeadPosition;
            public final int browTailPosition;
            public final int browArchPosition;
            public final int browOffset;
            private final QualityLevel level;

            public Params(QualityLevel level) {
                this.level = level;
                browModel = level.colorIndex;
                browColor = level.eyebrowMode;
                browIntensity = level.inputWidth;
                browThickness = level.inputHeight;
                browCurvature = level.outputWidth;
                browDefinition = level.outputHeight;
                browHeadPosition = level.offsetX;
                browTailPosition = level.oversizedRatio;
                browArchPosition = level.offsetY;
                browOffset = level.stride;
            }

            /** The brow mask's left and right anchors (null when the level has none) and whether it is 3D. */
            public QualityLevel getShapeData() {
                return level;
            }

            public int getColorData() {
                return level.colorIndex;
            }
        }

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

    /** A face's anchor of a 3D object (earring, hat...) as the engine's makeup call takes it per face; NULL: none. */
    public static class AnchorObject extends FilterSettings {
        public static final AnchorObject NULL = new AnchorObject();
    }
}
