package com.torletro.clgpuimage;

/**
 * Stand-in for the background replacement filter of the CLGPUImage GL renderer library (not
 * served). It keeps the last background data it was given and draws nothing.
 */
public class GPUImageBackgroundFilter extends EffectFilter {
    public final boolean foreground;
    public final boolean blur;
    public BackgroundData backgroundData;
    public int rotation;
    public CLMakeupLivePeltaRelFilter.PeltaRelData peltaRelData;

    public GPUImageBackgroundFilter(boolean foreground, boolean blur) {
        this.foreground = foreground;
        this.blur = blur;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void applyBackgroundData(BackgroundData data, CLMakeupLivePeltaRelFilter.PeltaRelData peltaRel) {
        backgroundData = data;
        peltaRelData = peltaRel;
    }

    /** A foreground sticker image (RGBA rows), placed by alignMode; kept, not drawn. */
    public void setForegroundImage(java.nio.Buffer buffer, int width, int height,
                                   com.torletro.clgpuimage.util.TextureAlignmentUtil.AlignMode alignMode, boolean isStatic) {
        foregroundBuffer = buffer;
        foregroundWidth = width;
        foregroundHeight = height;
        foregroundAlignMode = alignMode;
        foregroundStatic = isStatic;
    }

    /** Drops the animated foreground frames (their decoders were released). */
    public void clearAnimatedForeground() {
        foregroundStatic = true;
    }

    /** Drops the foreground sticker images. */
    public void clearForegroundImages() {
        foregroundBuffer = null;
        foregroundWidth = 0;
        foregroundHeight = 0;
    }

    /** Whether a background setting is applied (without one the filter passes the frame through). */
    public void setBackgroundEnabled(boolean enabled) {
        backgroundEnabled = enabled;
    }

    public boolean backgroundEnabled;
    public java.nio.Buffer foregroundBuffer;
    public int foregroundWidth;
    public int foregroundHeight;
    public com.torletro.clgpuimage.util.TextureAlignmentUtil.AlignMode foregroundAlignMode;
    public boolean foregroundStatic;

    /**
     * The segmentation of the last frame, as the makeup engine fills it.
     */
    public static class BackgroundData {
    }
}
