package com.torletro.clgpuimage;

/**
 * Stand-in for the CLGPUImage library's orientation-aware face filter (not served): it keeps the
 * image size, rotation, orientation and flags it is given and draws nothing.
 */
public class ImageOrientationFilter extends EffectFilter {
    public int imageWidth;
    public int imageHeight;
    public Rotation rotation = Rotation.NORMAL;
    public int orientation;
    public boolean flipped;
    public int flag;

    public void setImageSize(int width, int height) {
        imageWidth = width;
        imageHeight = height;
    }

    public void setRotation(Rotation rotation) {
        this.rotation = rotation;
    }

    public void setOrientation(int orientation, boolean flipped) {
        this.orientation = orientation;
        this.flipped = flipped;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
