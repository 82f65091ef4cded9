/*
 * Plain parameter holder for a face-art effect. Its public snake_case fields are kept by
 * ProGuard's KeepClassMembers, so they survive shrinking under these names. The constructor sets
 * fixed anchor points and a blend mode, and AllocByteArray sizes the pixel array.
 */
package app.makeup.background;

import android.graphics.Point;
import android.graphics.PointF;

import proguard.annotation.KeepClassMembers;

@KeepClassMembers
public final class FaceArtParams {
    public FaceArtParams() {
        this.data = null;
        this.data_2 = null;
        this.face_art_roi = new Point(0, 0);

        this.anchor_point_left = new PointF(285.0f, 288.0f);
        this.anchor_point_top = new PointF(459.0f, 213.0f);
        this.anchor_point_right = new PointF(633.0f, 288.0f);
        this.anchor_point_bottom = new PointF(459.0f, 363.0f);

        this.width = 0;
        this.height = 0;
        this.stride = 0;
        this.width_2 = 0;
        this.height_2 = 0;
        this.stride_2 = 0;
        this.intensity = 0;
        this.blend_mode = 6;
        this.is_enable = false;
    }

    /**
     * Reallocates only when the size changes, at four bytes per pixel: 640x480 gives a stride of
     * 2560 and 1,228,800 bytes. The same size keeps the existing array and its contents, and
     * data_2 and its sizes are never touched here.
     */
    public void AllocByteArray(int width, int height) {
        if (this.width != width || this.height != height) {
            this.width = width;
            this.height = height;
            this.stride = this.width * 4;
            this.data = new byte[this.height * this.stride];
        }
    }

    public byte[] data;
    public byte[] data_2;
    public Point face_art_roi;
    public PointF anchor_point_left;
    public PointF anchor_point_top;
    public PointF anchor_point_right;
    public PointF anchor_point_bottom;
    public int width;
    public int height;
    public int stride;
    public int width_2;
    public int height_2;
    public int stride_2;
    public int intensity;
    public int blend_mode;
    public boolean is_enable;

}
