/*
 * A byte mask with its size, stride, mode, feather data and nine template brow points; is_enable
 * is set true by the only constructor.
 */
package app.makeup.background;

import android.graphics.PointF;

import proguard.annotation.KeepClassMembers;

@KeepClassMembers
public final class MaskBuffer {
    public MaskBuffer() {
        is_enable = true;
    }

    public final boolean is_enable;

    public int width;  // pixels
    public int height;  // pixels
    public int stride;

    public byte[] data;
    public byte[] feather_data;

    public int mode;

    public PointF model_eyebrow_head;
    public PointF model_eyebrow_top;
    public PointF model_eyebrow_tail;

    public PointF model_eyebrow_upper1;
    public PointF model_eyebrow_upper2;
    public PointF model_eyebrow_upper3;
    public PointF model_eyebrow_lower1;
    public PointF model_eyebrow_lower2;
    public PointF model_eyebrow_lower3;

    /**
     * Reallocates only on a size change: 100 by 50 gives stride 200 and a 10000-byte array. The
     * same size keeps the old array and its contents, and feather_data is not allocated here.
     */
    public void AllocByteArray(int w, int h) {
        if (width != w || height != h) {
            width = w;
            height = h;
            stride = width * 2;
            data = new byte[stride * height];
        }
    }
}
