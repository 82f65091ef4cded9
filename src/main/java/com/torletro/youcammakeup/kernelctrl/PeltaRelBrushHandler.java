package com.torletro.youcammakeup.kernelctrl;

/**
 * The hair-dye fine-tune brush: its size steps (the fine-tune dialog's five size buttons, for a
 * 1080-pixel-wide screen; MaskHelper scales them and starts at the third).
 */
public final class PeltaRelBrushHandler {
    public static final int[] BRUSH_SIZES = {10, 18, 25, 35, 50};

    private PeltaRelBrushHandler() {
    }
}
