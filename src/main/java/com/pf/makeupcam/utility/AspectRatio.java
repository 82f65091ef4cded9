package com.pf.makeupcam.utility;

/**
 * The preview aspect ratios the camera screens pick between (landscape: width over height).
 */
public enum AspectRatio {
    RATIO_16_TO_9(16, 9),
    RATIO_4_TO_3(4, 3);

    public final int width;
    public final int height;

    AspectRatio(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Width over height, e.g. 1.78 for 16:9. */
    public float value() {
        return (float) width / height;
    }

    public float getValue() {
        return value();
    }

    /** The same ratio the other way round (height over width). */
    public static Inverse inverse(AspectRatio ratio) {
        return new Inverse(ratio);
    }

    public static final class Inverse {
        public final AspectRatio ratio;

        Inverse(AspectRatio ratio) {
            this.ratio = ratio;
        }

        /** Height over width, e.g. 0.5625 for 16:9. */
        public float getValue() {
            return (float) ratio.height / ratio.width;
        }
    }

    /** Whether a size of w x h (either way round) has this ratio, to two decimals. */
    public boolean matches(int w, int h) {
        final int longSide = Math.max(w, h);
        final int shortSide = Math.min(w, h);
        return shortSide > 0 && Math.abs((float) longSide / shortSide - value()) < 0.01f;
    }
}
