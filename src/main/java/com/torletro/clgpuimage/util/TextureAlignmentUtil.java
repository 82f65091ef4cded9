/*
 * Computes a crop rectangle in 0..1 texture space that fits a texture of one aspect ratio into a
 * view of another. getAlignedTextureCoords turns the pixel sizes into width/height ratios and
 * hands them to one private builder per AlignMode. Each builder returns a new four-float array
 * holding two corner points. The order of the y values differs between builders: top, bottom and
 * stretch put top before bottom, while center and bottom-crop put bottom before top, so readers
 * must know the mode.
 */
package com.torletro.clgpuimage.util;

public class TextureAlignmentUtil {
    public enum AlignMode {
        ALIGN_STRETCH,
        ALIGN_TOP,
        ALIGN_BOTTOM,
        ALIGN_TOP_CROP,
        ALIGN_BOTTOM_CROP,
        ALIGN_CENTER;

        /**
         * Matching ignores case, so "align_top" gives ALIGN_TOP; null or any unknown name falls
         * back to ALIGN_CENTER instead of throwing.
         */
        public static AlignMode fromName(String name) {
            for (AlignMode alignMode : values()) {
                if (alignMode.name().equalsIgnoreCase(name)) {
                    return alignMode;
                }
            }
            return ALIGN_CENTER;
        }

        /** The mode named in a template (same as fromName). */
        public static AlignMode fromValue(String name) {
            return fromName(name);
        }
    }

    private static float[] alignStretchMode() {
        return new float[]{
                0, 0,
                1, 1
        };
    }

    private static float[] alignBottomMode(float viewRatio, float textureRatio) {
        float left = 0;
        float bottom = 1;
        float right = 1;
        // Keeps the lower part of the texture: viewRatio 1 over textureRatio 2 starts the band at
        // y = 0.5. A view wider than the texture drives this value below 0.
        float top = 1 - viewRatio / textureRatio;
        return new float[]{
                left, top,
                right, bottom
        };
    }

    private static float[] alignTopMode(float viewRatio, float textureRatio) {
        float left = 0;
        float top = 0;
        float right = 1;
        // Keeps the top of the texture: a square view over a 2:1 texture gives a band from y = 0
        // to 0.5.
        float bottom = viewRatio / textureRatio;
        return new float[]{
                left, top,
                right, bottom
        };
    }

    private static float[] alignCenterMode(float viewRatio, float textureRatio) {
        float left, bottom, right, top;
        // A texture at least as wide as the view keeps full width and centres a band vertically:
        // viewRatio 1, textureRatio 2 gives height 0.5, bottom 0.25, top 0.75. Otherwise full
        // height is kept and a band is centred horizontally: viewRatio 2, textureRatio 1 gives
        // width 0.5, left 0.25, right 0.75.
        if (textureRatio >= viewRatio) {
            top = viewRatio / textureRatio;
            bottom = (1 - top) / 2;
            top = bottom + top;
            left = 0;
            right = 1;
        } else {
            left = textureRatio / viewRatio;
            right = left;
            left = (1 - left) / 2;
            right = left + right;
            top = 1;
            bottom = 0;
        }
        return new float[]{
                left, bottom,
                right, top
        };
    }

    private static float[] alignBottomCropMode(float viewRatio, float textureRatio) {
        float left, bottom, right, top;
        if (textureRatio >= viewRatio) {
            left = 0;
            right = 1;
            top = 1;
            // Full width, anchored at y = 1 as in alignBottomMode; the narrower-texture branch
            // repeats the horizontal centring of alignCenterMode.
            bottom = 1 - viewRatio / textureRatio;
        } else {
            left = textureRatio / viewRatio;
            right = left;
            left = (1 - left) / 2;
            right = left + right;
            top = 1;
            bottom = 0;
        }
        return new float[]{
                left, bottom,
                right, top
        };
    }

    private static float[] alignTopCropMode(float viewRatio, float textureRatio) {
        float left, top, right, bottom;
        if (textureRatio >= viewRatio) {
            left = 0;
            right = 1;
            top = 0;
            // Full width starting at y = 0 as in alignTopMode; a narrower texture gets centred x
            // bounds with y running 0 to 1, stored top first.
            bottom = viewRatio / textureRatio;
        } else {
            left = textureRatio / viewRatio;
            right = left;
            left = (1 - left) / 2;
            right = left + right;
            top = 0;
            bottom = 1;
        }
        return new float[]{
                left, top,
                right, bottom
        };
    }

    public static float[] getAlignedTextureCoords(AlignMode alignMode, int viewWidth, int viewHeight, int textureWidth, int textureHeight) {
        // Casting before dividing keeps the fraction; a zero height gives Infinity or NaN rather
        // than an exception.
        float viewRatio = (float) viewWidth / viewHeight;
        float textureRatio = (float) textureWidth / textureHeight;
        // A null alignMode makes this switch throw NullPointerException; ALIGN_CENTER shares the
        // default branch.
        switch (alignMode) {
            case ALIGN_STRETCH:
                return alignStretchMode();
            case ALIGN_TOP:
                return alignTopMode(viewRatio, textureRatio);
            case ALIGN_BOTTOM:
                return alignBottomMode(viewRatio, textureRatio);
            case ALIGN_TOP_CROP:
                return alignTopCropMode(viewRatio, textureRatio);
            case ALIGN_BOTTOM_CROP:
                return alignBottomCropMode(viewRatio, textureRatio);
            case ALIGN_CENTER:
            default:
                return alignCenterMode(viewRatio, textureRatio);
        }
    }
}
